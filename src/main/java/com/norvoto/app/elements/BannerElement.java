/*
 * Fills a banner from JSON, where the icon key feeds imgUrl and url feeds toUrl. A missing key
 * leaves an empty string, or 0 for type.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class BannerElement extends BaseElement {
    public String title;
    public String imgUrl;
    public String toUrl;
    public String created;
    public int type;

    @Override
    public void parseJson(JSONObject object) throws Exception {

        title = object.optString("title");
        imgUrl = object.optString("icon");
        toUrl = object.optString("url");
        created = object.optString("created");
        type = object.optInt("type");
    }

}

/*
 * Reads the url and icon strings from a parsed JSON body; a missing key leaves an empty string.
 */
package com.norvoto.app.response;

import org.json.JSONObject;

public class ShareUrlResponse extends JsonResponse {
    public String url = "";
    public String icon = "";

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        url = rootObj.optString("url");
        icon = rootObj.optString("icon");
    }

}

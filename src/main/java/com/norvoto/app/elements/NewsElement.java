/*
 * Maps one news JSON object onto public fields, storing the publish time only after
 * DateUtil.toDifferDate2 has converted it.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.DateUtil;

import org.json.JSONObject;

public class NewsElement extends BaseElement {
    public String newsId;
    public String title;
    public String url;
    public String author;
    public String icon;
    public String date;

    /**
     * parseJson never sets this flag, so it stays false until other code changes it.
     */
    public boolean isRead = false;

    @Override
    public void parseJson(JSONObject jsonObject) {
        newsId = jsonObject.optString("newsId");
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
        author = jsonObject.optString("author");
        icon = jsonObject.optString("icon");
        // A missing publishDate reaches the converter as 0.
        date = DateUtil.toDifferDate2(jsonObject.optLong("publishDate", 0));
    }
}

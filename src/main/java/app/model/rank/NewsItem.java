/*
 * Holds one news entry for display. parseNews copies the text fields and turns the publishDate
 * timestamp into a relative-time string through DateUtils.
 */
package app.model.rank;

import org.json.JSONObject;

import app.toolkit.DateUtils;

public class NewsItem extends BaseModel {
    public String newsId;
    public String title;
    public String url;
    public String author;
    public String icon;
    public String publishDate;
    public boolean pinned = false;

    public NewsItem() { }

    public void parseNews(JSONObject json) {
        newsId = json.optString("newsId");
        title = json.optString("title");
        url = json.optString("url");
        author = json.optString("author");
        icon = json.optString("icon");
        // A missing publishDate is passed to formatRelativeTime as 0.
        publishDate = DateUtils.formatRelativeTime(json.optLong("publishDate", 0L));
    }
}

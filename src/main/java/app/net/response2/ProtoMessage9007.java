/*
 * Parses a paged news reply: pageInfo is passed to parsePageInfo first, then each list element
 * becomes a NewsItem via parseNews.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.NewsItem;

public class ProtoMessage9007 extends BaseResponse {

    public ArrayList<NewsItem> news;

    public ProtoMessage9007() {
        this.news = new ArrayList<NewsItem>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        parsePageInfo(data.optJSONObject("pageInfo"));
        // Items come from list, not data; parsePageInfo has already run even when list is missing
        // and news stays empty.
        JSONArray list = data.optJSONArray("list");
        JSONObject entry;
        NewsItem newsItem;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                newsItem = new NewsItem();
                newsItem.parseNews(entry);
                news.add(newsItem);
            }
        }
    }
}

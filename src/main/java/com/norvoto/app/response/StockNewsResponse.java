/*
 * Parses a paged news reply for a stock: parseJsonPage takes the paging values from "pageInfo",
 * and each object under "list" becomes a NewsElement appended to dataArr.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.NewsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票的新闻 (9007)
 */
public class StockNewsResponse extends JsonResponse {

    public ArrayList<NewsElement> dataArr = new ArrayList<NewsElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // A missing "pageInfo" keeps the previous paging values.
        parseJsonPage(jsonObj.optJSONObject("pageInfo"));
        // A missing "list" leaves dataArr unchanged rather than failing, so the paging values can
        // still be read.
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                NewsElement el = new NewsElement();
                el.parseJson(obj);
                dataArr.add(el);
            }
        }
    }
}

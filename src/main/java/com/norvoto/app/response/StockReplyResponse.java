/*
 * Parses a paged stock-comment reply: paging comes from "pageInfo" via parseJsonPage, and each
 * object under "list" is read into a ForecastReplyElement appended to replyArr.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastReplyElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票的评论 (9009)
 */
public class StockReplyResponse extends JsonResponse {

    public ArrayList<ForecastReplyElement> replyArr = new ArrayList<ForecastReplyElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // A missing "pageInfo" keeps the previous paging values.
        parseJsonPage(jsonObj.optJSONObject("pageInfo"));
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastReplyElement el = new ForecastReplyElement();
                // The stock-comment variant of parsing is used, not the element's plain parse
                // method.
                el.parseStockJson(obj);
                replyArr.add(el);
            }
        }
    }
}

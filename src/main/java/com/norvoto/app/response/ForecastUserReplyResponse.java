/*
 * Reads the reply to request 6009. It takes the total as text, then the paging block, then builds
 * one ForecastReplyElement from each object in "list" and appends it to replyArr.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastReplyElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对用户最近发表看法的评论 (6009)
 */
public class ForecastUserReplyResponse extends JsonResponse {

    /**
     * Kept as text; "0" when the server omits "totalNum".
     */
    public String totalNumber = "0";
    /**
     * The list is only ever appended to, so parsing twice into one instance keeps the earlier
     * items.
     */
    public ArrayList<ForecastReplyElement> replyArr = new ArrayList<ForecastReplyElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        totalNumber = jsonObj.optString("totalNum", "0");
        // A missing "pageInfo" keeps the previous paging values.
        parseJsonPage(jsonObj.optJSONObject("pageInfo"));
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // The cast throws if an item is not a JSON object, and that exception leaves the
                // method.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastReplyElement el = new ForecastReplyElement();
                el.parseJson(obj);
                replyArr.add(el);
            }
        }
    }
}

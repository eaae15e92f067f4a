package com.norvoto.app.response;

import com.norvoto.app.elements.RecommendStockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信号排行与今日推荐 (9020-9025, 9034)
 */
public class RecommendListResponse extends JsonResponse {

    public ArrayList<RecommendStockElement> stockArr = new ArrayList<RecommendStockElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves stockArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                RecommendStockElement el = new RecommendStockElement();
                el.parseJson(obj);
                stockArr.add(el);
            }
        }
    }
}

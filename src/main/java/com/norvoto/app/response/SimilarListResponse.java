package com.norvoto.app.response;

import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相似K线 (9002)
 */
public class SimilarListResponse extends JsonResponse {

    public ArrayList<StockElement> stockArr = new ArrayList<StockElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves stockArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                StockElement el = new StockElement();
                el.parseSimilarJson(obj);
                stockArr.add(el);
            }
        }
    }
}

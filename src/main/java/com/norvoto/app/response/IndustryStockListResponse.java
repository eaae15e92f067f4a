package com.norvoto.app.response;

import com.norvoto.app.elements.IndustryStockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业分类信号 (100100)
 */
public class IndustryStockListResponse extends JsonResponse {

    public ArrayList<IndustryStockElement> stockArr = new ArrayList<IndustryStockElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves stockArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                IndustryStockElement el = new IndustryStockElement();
                el.parseJson(obj);
                stockArr.add(el);
            }
        }
    }
}

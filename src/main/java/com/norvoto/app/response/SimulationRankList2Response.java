package com.norvoto.app.response;

import com.norvoto.app.elements.SimulationRankElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模拟交易收益排行 (9041)
 */
public class SimulationRankList2Response extends JsonResponse {

    public ArrayList<SimulationRankElement> stockArr = new ArrayList<SimulationRankElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves stockArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                SimulationRankElement el = new SimulationRankElement();
                el.parseJson(obj);
                stockArr.add(el);
            }
        }
    }
}

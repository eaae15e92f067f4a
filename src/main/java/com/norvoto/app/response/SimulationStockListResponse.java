package com.norvoto.app.response;

import com.norvoto.app.elements.SimulationStockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模拟账户持仓 (10002)
 */
public class SimulationStockListResponse extends JsonResponse {

    public ArrayList<SimulationStockElement> stockArr = new ArrayList<SimulationStockElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves stockArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                SimulationStockElement el = new SimulationStockElement();
                el.parseJson(obj);
                stockArr.add(el);
            }
        }
    }
}

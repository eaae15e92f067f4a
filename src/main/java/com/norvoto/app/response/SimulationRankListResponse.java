package com.norvoto.app.response;

import com.norvoto.app.elements.SimulationUserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模拟持股排行 (9040)
 */
public class SimulationRankListResponse extends JsonResponse {

    public ArrayList<SimulationUserElement> rankArr = new ArrayList<SimulationUserElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves rankArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                SimulationUserElement el = new SimulationUserElement();
                el.parseJson(obj);
                rankArr.add(el);
            }
        }
    }
}

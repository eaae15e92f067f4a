/*
 * Parses one page of simulation rankings: paging through parseJsonPage, then each list entry as a
 * SimulationSortElement appended to dataArr in order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.SimulationSortElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/************************************模拟排名列表响应
 */
public class SimulationSortResponse extends JsonResponse {
    public ArrayList<SimulationSortElement> dataArr = new ArrayList<SimulationSortElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONObject jsonPage = jsonObj.optJSONObject("pageInfo");
        parseJsonPage(jsonPage);
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // A non-object entry throws, and parseBody catches it, keeping the entries parsed
                // so far.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                SimulationSortElement el = new SimulationSortElement();
                el.parseJson(obj);
                dataArr.add(el);
            }
        }
    }
}

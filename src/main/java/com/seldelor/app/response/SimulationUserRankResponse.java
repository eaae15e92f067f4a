/*
 * Response to a personal simulation rank query: the body object is parsed by the single
 * SimulationSortElement in sortEl.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.SimulationSortElement;

import org.json.JSONObject;

/************************************模拟个人排名响应
 */
public class SimulationUserRankResponse extends JsonResponse {
    public SimulationSortElement sortEl = new SimulationSortElement();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        sortEl.parseJson(jsonObj);
    }
}

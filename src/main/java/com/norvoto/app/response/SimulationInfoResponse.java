/*
 * Passes the whole response object to the SimulationInfoElement field, which does all the field
 * extraction itself.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.SimulationInfoElement;

import org.json.JSONObject;

public class SimulationInfoResponse extends JsonResponse {

    public SimulationInfoElement element = new SimulationInfoElement();

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        element.parseJson(rootObj);
    }
}

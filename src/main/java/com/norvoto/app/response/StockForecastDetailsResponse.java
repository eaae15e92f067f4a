/*
 * Parses one forecast by passing the whole response object to the ForecastElement in forecast.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastElement;

import org.json.JSONObject;

public class StockForecastDetailsResponse extends JsonResponse {

    public ForecastElement forecast = new ForecastElement();

    @Override
    public void parserJson(JSONObject obj) throws Exception {
        forecast.parseJson(obj);
    }

}

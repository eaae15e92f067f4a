/*
 * Passes the whole response object to the ForecastStatisticsElement in statisticsEl, which callers
 * read after parserJson has run.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastStatisticsElement;

import org.json.JSONObject;

public class StatisticsInfoResponse extends JsonResponse {

    public ForecastStatisticsElement statisticsEl = new ForecastStatisticsElement();

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        statisticsEl.parseJson(rootObj);
    }

}

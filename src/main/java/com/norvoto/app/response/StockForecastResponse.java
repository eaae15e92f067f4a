/*
 * Reads two total counters, paging info and a list of forecasts from the response; the list sits
 * inside a PagedResult object whose pageInfo goes to parseJsonPage.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockForecastResponse extends JsonResponse {

    public String forecastFinishTotal = "";
    public String forecastSuccessTotal = "";
    public ArrayList<ForecastElement> forecastArrAll = new ArrayList<ForecastElement>();

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {

        // The has checks keep the empty-string defaults when a counter is absent.
        if (rootObj.has("forecastFinishTotal")) {
            forecastFinishTotal = rootObj.optString("forecastFinishTotal");
        }
        if (rootObj.has("forecastSuccessTotal")) {
            forecastSuccessTotal = rootObj.optString("forecastSuccessTotal");
        }

        // PagedResult must be present: if it is missing, optJSONObject returns null and the next
        // line throws NullPointerException.
        JSONObject pagedResult = rootObj.optJSONObject("PagedResult");
        parseJsonPage(pagedResult.optJSONObject("pageInfo"));

        JSONArray recordArray = pagedResult.optJSONArray("list");
        if (recordArray != null) {
            // Forecasts are appended in the array's order; each entry must be a JSON object or the
            // cast fails.
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject item = (JSONObject) recordArray.get(i);
                ForecastElement el = new ForecastElement();
                el.parseJson(item);
                forecastArrAll.add(el);
            }
        }
    }

}

/*
 * Parses a paged forecast reply: the inherited parseJsonPage reads the paging values from
 * "pageInfo", then each object under "list" is read by ForecastElement.parseJson and appended to
 * forecastArr. Entries are only ever added, so parsing twice into one instance keeps both sets.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票看多看空的列表 (6003, 9030)
 */
public class StockForecastListResponse extends JsonResponse {

    public ArrayList<ForecastElement> forecastArr = new ArrayList<ForecastElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // A missing "pageInfo" keeps the previous paging values.
        parseJsonPage(jsonObj.optJSONObject("pageInfo"));
        // Items sit under "list" beside "pageInfo", not under "data"; a missing list leaves
        // forecastArr as it was.
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastElement el = new ForecastElement();
                el.parseJson(obj);
                forecastArr.add(el);
            }
        }
    }
}

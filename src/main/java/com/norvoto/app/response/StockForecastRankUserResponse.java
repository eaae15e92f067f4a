/*
 * Parses the forecaster ranking: paging values come from "pageInfo" through parseJsonPage, then
 * each object under "list" is read into a ForecastStatisticsElement and appended to rankArr in
 * server order.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.ForecastStatisticsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预测牛人排行 (9032)
 */
public class StockForecastRankUserResponse extends JsonResponse {

    public ArrayList<ForecastStatisticsElement> rankArr = new ArrayList<ForecastStatisticsElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // A missing "pageInfo" keeps the previous paging values.
        parseJsonPage(jsonObj.optJSONObject("pageInfo"));
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // An entry that is not a JSON object makes this cast throw, and the exception
                // leaves parserJson with rankArr holding only the earlier entries.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastStatisticsElement el = new ForecastStatisticsElement();
                el.parseJson(obj);
                rankArr.add(el);
            }
        }
    }
}

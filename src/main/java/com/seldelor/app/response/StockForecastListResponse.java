/*
 * Parses one page of a stock's forecasts: paging through parseJsonPage, then each list entry as a
 * ForecastElement, parsed with parseJson, appended to forecastArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************************
 * 股票行情看多看空的列表响应
 */
public class StockForecastListResponse extends JsonResponse
{
    public ArrayList<ForecastElement> forecastArr = new ArrayList<ForecastElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        JSONObject jsonPage = jsonObj.optJSONObject("pageInfo");
        parseJsonPage(jsonPage);
        JSONArray jsonArr = jsonObj.optJSONArray("list");
        if (jsonArr != null)
        {
            for (int i = 0; i < jsonArr.length(); i++)
            {
                // A non-object entry throws, and parseBody catches it, keeping the forecasts
                // parsed so far.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastElement el = new ForecastElement();
                el.parseJson(obj);
                forecastArr.add(el);
            }
        }
    }
}

/*
 * Parses one page of top forecasts. It works like the forecast list response, except that each
 * entry is read with parseJsonRank before it is appended to forecastArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************************
 * 最佳股票多空预测列表响应
 */
public class StockForecastRankResponse extends JsonResponse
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
                // A non-object entry throws, and parseBody catches it, keeping the entries parsed
                // so far.
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastElement el = new ForecastElement();
                el.parseJsonRank(obj);
                forecastArr.add(el);
            }
        }
    }
}

/*
 * Parses a user's forecast record: three summary totals as strings, then a paged list nested under
 * PagedResult. Each forecast goes into forecastArrAll, and the successful ones also go into
 * forecastArrRight.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************************
 * 股票多空预测
 */
public class StockForecastResponse extends JsonResponse
{
    public String forecastFinishTotal = "";
    public String forecastSuccessTotal = "";
    public String forecastSuccessPro = "";
    // 预测正确的列表
    public ArrayList<ForecastElement> forecastArrRight = new ArrayList<ForecastElement>();
    // 所有的数据列表
    public ArrayList<ForecastElement> forecastArrAll = new ArrayList<ForecastElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        // Each total keeps its empty default unless its key is present.
        if (jsonObj.has("forecastFinishTotal"))
            forecastFinishTotal = jsonObj.optString("forecastFinishTotal");
        if (jsonObj.has("forecastSuccessTotal"))
            forecastSuccessTotal = jsonObj.optString("forecastSuccessTotal");
        if (jsonObj.has("forecastSuccessPro"))
            forecastSuccessPro = jsonObj.optString("forecastSuccessPro");
        // The paging block and the list sit inside PagedResult, not at the top level of the body.
        JSONObject resultObj = jsonObj.optJSONObject("PagedResult");
        JSONObject jsonPage = resultObj.optJSONObject("pageInfo");
        parseJsonPage(jsonPage);
        JSONArray jsonArr = resultObj.optJSONArray("list");
        if (jsonArr != null)
        {
            for (int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ForecastElement el = new ForecastElement();
                el.parseJson(obj);
                forecastArrAll.add(el);
                // Only the result "success" counts. The same element object is shared by both
                // lists, so a change to it shows in each.
                if (el.forecastResult.equals("success"))
                    forecastArrRight.add(el);
            }
        }
    }
}

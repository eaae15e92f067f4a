/*
 * Holds the id of a newly created forecast. forecastId stays null until parsing, and becomes an
 * empty string when the key is absent.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************************
 * 创建多空预测响应消息
 */
public class ForecastCreateResponse extends JsonResponse
{
    public String forecastId;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        if (jsonObj != null)
        {
            forecastId = jsonObj.optString("forecastId");
        }
    }
}

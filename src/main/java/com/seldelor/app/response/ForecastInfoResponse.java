/*
 * Response to a forecast detail query: the body object passed in by JsonResponse is parsed wholly
 * by the ForecastElement in forecastElement, which callers read after parsing.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ForecastElement;

import org.json.JSONObject;

/**************************************************************************
 * 多空预测详情查询响应
 */
public class ForecastInfoResponse extends JsonResponse
{
    public ForecastElement forecastElement = new ForecastElement();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        forecastElement.parseJson(jsonObj);
    }
}

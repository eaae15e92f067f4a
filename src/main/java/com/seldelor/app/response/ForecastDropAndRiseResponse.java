/*
 * Holds the counts of bullish and bearish forecasts. Each is read as an int from the key of the
 * same name, and is 0 when that key is missing or not numeric.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************************
 * 多空预测的看涨看跌统计
 */
public class ForecastDropAndRiseResponse extends JsonResponse
{
    public int bearish; // 看空
    public int bullish; // 看多

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        bullish = jsonObj.optInt("bullish", 0);
        bearish = jsonObj.optInt("bearish", 0);
    }
}

/*
 * Parses a stock price forecast, its author and the author's ability. price and rate are converted
 * from strings, so a missing or non-numeric value for either throws NumberFormatException. nominal
 * falls back to "0" when absent, and finishRate becomes 0 when empty. parseJsonRank fills only the
 * code, count and rate from a ranking entry and leaves the other fields untouched.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

/**
 * 预测
 */
public class ForecastElement extends BaseElement {
    /**
     * 预测id
     */
    public String forecastId;

    /**
     * 股票代码
     */
    public String stockCode;

    /**
     * 预测价格
     */
    public float forecastPrice;

    /**
     * 预测当前价格
     */
    public float forecastNowPrice;

    /**
     * 预测涨幅
     */
    public float forecastPercent;

    /**
     * 预测状态
     */
    public String forecastStatus = "";

    public String createTimeLong = "";

    public String endTimeLong = "";
    /**
     * 预测结束天数
     */
    public int endDay;

    /**
     * 预测最高涨幅
     */
    public float forecastHighRange;

    public int surplusDay;

    public UserElement forecastUser = new UserElement();

    public String userAbility = "";

    /**
     * 股票名称
     */
    public String stockName;

    /**
     * 预测人数
     */
    public String forecastCount;

    /**
     * 预测正确率
     */
    public String forecastRightRate;

    public long startDate;
    public ForecastElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        forecastId = jsonObject.optString("forecastId");
        stockCode = jsonObject.optString("symbol");
        forecastPrice = Float.parseFloat(jsonObject.optString("price"));
        forecastNowPrice = Float.parseFloat(jsonObject.optString("nominal","0"));
        forecastPercent = Float.parseFloat(jsonObject.optString("rate"));
        forecastStatus = jsonObject.optString("status");
        createTimeLong = jsonObject.optString("created");

        // startDate is parsed only when StringTools.isNull rejects the string; otherwise it keeps
        // its previous value, which is 0 on a new instance.
        String startDateStr = jsonObject.optString("startDate");
        if(!StringTools.isNull(startDateStr)){
            startDate = Long.parseLong(startDateStr);
        }

        endTimeLong = jsonObject.optString("expired");
        // When status is "0", the end time comes from finishDate instead of expired; any other
        // status keeps expired.
        if (!StringTools.isNull(forecastStatus) && forecastStatus.equals("0"))//未完成
        {
            endTimeLong = jsonObject.optString("finishDate");
        }
        endDay = jsonObject.optInt("days");
        String finishRateStr = jsonObject.optString("finishRate");
        if (StringTools.isNull(finishRateStr)) {
            forecastHighRange = 0;
        } else {
            forecastHighRange = Float.parseFloat(finishRateStr);
        }
        int finishDays = jsonObject.optInt("finishDays");
        // Remaining days are total days minus finished days: days 10 and finishDays 3 give
        // surplusDay 7. A missing key reads as 0.
        surplusDay = endDay - finishDays;

        forecastCount = jsonObject.optString("frequency");
        // forecastSuccessPro defaults to "0" only when the key is absent.
        forecastRightRate = jsonObject.optString("forecastSuccessPro","0");


        JSONObject userInfoJson = jsonObject.optJSONObject("userinfo");
        forecastUser.parseJson(userInfoJson);

        JSONObject forecastUserJson = jsonObject.optJSONObject("forecastUser");
        if (forecastUserJson != null) {
            // userAbility stays an empty string when there is no forecastUser object.
            userAbility = forecastUserJson.optString("ability");
        }
    }


    /**
     * Reads a ranking entry: symbol becomes the code, total becomes the forecast count and
     * rankRate becomes the right-rate text. Every other field keeps its current value.
     */
    public void parseJsonRank(JSONObject jsonObject) {

//        "userId":123,
//        "symbol":"sh600000",
//        "total":123,
//        "rankRate":123

        stockCode = jsonObject.optString("symbol");
        forecastCount =  jsonObject.optString("total");
        forecastRightRate = jsonObject.optString("rankRate");

    }

}

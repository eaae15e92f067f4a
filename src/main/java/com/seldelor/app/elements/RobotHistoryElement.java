/*
 * Holds one past trade suggestion: stock, trade type, price, balance, share count and date.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 机器人建议
 */

public class RobotHistoryElement extends BaseElement {
    public String mHistoryStockCode;//股票代码
    public String mHistoryStockName;//股票名称
    public String mHistoryTradeType;// 交易方式
    public double mHistoryTradePrice;//推荐价格
    public double mHistoryTradeBalance;//当时余额
    public String mHistoryTradeNumber;//股票手数
    public String mHistoryTradeDate;//推荐时间


    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        this.mHistoryStockCode = jsonObj.optString("stockCode");
        this.mHistoryStockName = jsonObj.optString("stockName");
        this.mHistoryTradeType = jsonObj.optString("tradeType");
        // Price and balance are divided by 100, so 1050 becomes 10.5. Missing keys give NaN.
        this.mHistoryTradePrice = jsonObj.optDouble("tradePrice")/100;
        this.mHistoryTradeBalance = jsonObj.optDouble("tradeBalance")/100;
        // The share count stays a string, so no numeric parsing can fail here.
        this.mHistoryTradeNumber = jsonObj.optString("tradeShares");
        this.mHistoryTradeDate = jsonObj.optString("tradeDate");
    }
}

/*
 * Holds one stock position of a robot, read from server JSON. Prices are divided by 100 and the
 * profit rate is multiplied by 100. Market value is derived from the scaled current price and the
 * held quantity.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 机器人持股数量 持股资金
 */

public class RobotPositionElement extends BaseElement {
    public String mPositionStockName;//机器人当前持股股票名称、
    public String mPositionStockCode;//股票代码
    public double mPositionStockNowPrice;//机器人当前持股价格
    public double mPositionStockBuyPrice;//机器人买价
    public String mPositionStockBuyNumber;//股票手数
    public String mPositionStockCanSellNumber;//可卖股票手数
    public double mPositionProfitLoss; //机器人持股盈亏
    public double mPositionProfitLossRate; //机器人持股比率
    public double mPositionMarketValue;
    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        this.mPositionStockName = jsonObj.optString("stockName");
        this.mPositionStockCode = jsonObj.optString("stockCode");
        // profit is kept as sent, unlike the prices below.
        this.mPositionProfitLoss = jsonObj.optDouble("profit");
        this.mPositionProfitLossRate = jsonObj.optDouble("profitRate")*100;
        this.mPositionStockNowPrice = jsonObj.optDouble("nowPrice")/100;
        this.mPositionStockBuyPrice=jsonObj.optDouble("stockPrice")/100;
        this.mPositionStockBuyNumber = jsonObj.optString("stockQuantity");
        this.mPositionStockCanSellNumber=jsonObj.optString("salableQuantity");
        // Uses the already scaled price: nowPrice 1050 with stockQuantity "200" gives 10.5 * 200 =
        // 2100.0. An empty or non-numeric quantity makes Integer.valueOf throw
        // NumberFormatException out of parseJson, with the earlier fields already set.
        this.mPositionMarketValue=mPositionStockNowPrice*Integer.valueOf(mPositionStockBuyNumber);
    }
}

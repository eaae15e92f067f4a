/*
 * Holds one recommended stock with its prices, earnings and update time, read from server JSON.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class RecommendStockElement extends BaseElement {
    public String stockName; // 股票名称
    public String stockCode;
    public String marketTime;// 股票上市时间
    public float buyPrice;// 股票买入价
    public float sellPrice;// 股票卖出价
    public float nowPrice;// 目标股票当前价格

    public float annualRange;// 年收益率
    public float stockPresent;// 股票当前盈亏百分比
    public String time;// 战绩最后更新时间

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        this.stockName = jsonObj.optString("stockName");
        this.stockCode = jsonObj.optString("stockCode");
        this.marketTime = jsonObj.optString("marketDay");
        // optDouble gives NaN for missing keys, and NaN survives the float cast.
        this.buyPrice = (float) jsonObj.optDouble("buyPrice");
        this.sellPrice = (float) jsonObj.optDouble("sellPrice");
        this.nowPrice = (float) jsonObj.optDouble("nowPrice");
        // Scaled by 100 after the cast, so 0.1234 becomes about 12.34 as a float.
        this.stockPresent = (float) jsonObj.optDouble("stockEarnings") * 100;
        this.time = jsonObj.optString("time");
        // Same scaling as stockPresent: 0.25 becomes 25.0, and a missing key stays NaN.
        this.annualRange = (float) jsonObj.optDouble("annualEarnings") * 100;
    }
}

/*
 * Parses a stock recommended for an industry forecast.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 行业预测推荐股票
 */
public class IndustryStockElement extends BaseElement {

    /**
     * 股票name
     */
    public String mStockName;

    /**
     * 股票code
     */
    public String mStockCode;

    /**
     * 股票预测价格
     */
    public float mStockPrice;

    /**
     * 股票预测涨幅
     */
    public float mStockRange;

    /**
     * 行业股票击败百分比
     */
    public float mStockRate;
    /**
     * 预测天数
     */
    public int mStockDays = 0;


    public IndustryStockElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
       /* {
            "name": "行业名",
                    "symbol": "002009",
                "price": 10.56
            "rate": 10%
            ＂days＂: 100
        }*/

        mStockName  = jsonObject.optString("name");
        mStockCode = jsonObject.optString("symbol");
        // price uses optDouble with a default of 0, so a missing or non-numeric value gives 0
        // rather than an exception.
        mStockPrice = (float) jsonObject.optDouble("price", 0);
        // rate goes through Float.valueOf, so a missing key or text that is not a plain number
        // throws NumberFormatException.
        mStockRate = Float.valueOf(jsonObject.optString("rate"));
        mStockDays = jsonObject.optInt("days");
    }

}

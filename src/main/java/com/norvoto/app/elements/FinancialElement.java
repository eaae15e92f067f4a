/*
 * Copies a stock's basic financial figures from JSON into string fields, each read from the key of
 * the same name. Every value, numeric or not, is kept as text exactly as optString renders it. A
 * missing key leaves an empty string rather than null. Callers that need numbers must parse the
 * text themselves and handle empty input.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 基本
 */
public class FinancialElement extends BaseElement {

    public String stockCode;
    public String stockName;
    public String totals;
    public String totalAssets;
    public String liquidAssets;
    public String fixedAssets;
    public String outstanding;
    public String pe;
    public String pb;
    public String esp;
    public String bvps;
    public String reserved;
    public String reservedPerShare;
    public String gpr;
    public String npr;
    public String rev;
    public String profit;
    public String perundp;
    public String undp;
    public String industry;
    public String area;
    public String timeToMarket;
    public String holders;

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        // Nothing is converted here, so missing or non-numeric values do not make this method
        // throw.
        stockCode = jsonObject.optString("stockCode");
        stockName = jsonObject.optString("stockName");
        totals = jsonObject.optString("totals");
        totalAssets = jsonObject.optString("totalAssets");
        liquidAssets = jsonObject.optString("liquidAssets");
        fixedAssets = jsonObject.optString("fixedAssets");
        outstanding = jsonObject.optString("outstanding");
        pe = jsonObject.optString("pe");
        pb = jsonObject.optString("pb");
        esp = jsonObject.optString("esp");
        bvps = jsonObject.optString("bvps");
        reserved = jsonObject.optString("reserved");
        reservedPerShare = jsonObject.optString("reservedPerShare");
        gpr = jsonObject.optString("gpr");
        npr = jsonObject.optString("npr");
        rev = jsonObject.optString("rev");
        profit = jsonObject.optString("profit");
        perundp = jsonObject.optString("perundp");
        undp = jsonObject.optString("undp");
        industry = jsonObject.optString("industry");
        area = jsonObject.optString("area");
        timeToMarket = jsonObject.optString("timeToMarket");
        holders = jsonObject.optString("holders");
    }

}

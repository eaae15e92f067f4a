/*
 * Holds one stock's code, name, pinyin initials, region and market, read from server JSON.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class SymbolElement extends BaseElement {
    public String code;//股票代码
    public String name;//股票名称
    public String letter;//股票简拼
    public String city;//股票地区
    public String market;//股票市场

    public SymbolElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        code = jsonObj.optString("stockCode");
        name = jsonObj.optString("stockName");
        letter = jsonObj.optString("stockJp");
        // city comes from stockMarket and market from stockCategory, so the field names do not
        // match the keys.
        city = jsonObj.optString("stockMarket");
        market = jsonObj.optString("stockCategory");
    }
}

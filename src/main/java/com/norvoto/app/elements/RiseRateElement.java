/*
 * Parses a dated pair of rates from the text keys param1 and param2; if either is missing or
 * non-numeric, parseFloat throws.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class RiseRateElement extends BaseElement  {

	public float riseRate;      // 涨幅
	public float profitRate;    // 收益率
	public String date;         // 日期
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		date       = jsonObject.optString("date");
		riseRate   = Float.parseFloat(jsonObject.optString("param1"));
		profitRate = Float.parseFloat(jsonObject.optString("param2"));
	}

}

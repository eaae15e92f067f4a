/*
 * Holds one minute-level price point read from a JSON object by parseJson, which falls back to
 * defaults for any missing key and leaves volume untouched.
 */
package com.norvoto.app.stock.elements;

import com.norvoto.app.elements.BaseElement;

import org.json.JSONObject;

public class MinuteElement extends BaseElement {
	public int time;// 时间
	public int date;// 日期
	public float share;// 交易量
	public float nominal;// 当前点价格收盘价
	public float volume;

	public void parseJson(JSONObject item) throws Exception {
		date = item.optInt("date", 0);
		time = item.optInt("time", 1500);
		nominal = (float) item.optDouble("nominal", 0.0);
		share = (float) item.optDouble("share", 0.0);

	}
}

/*
 * Reads one point's time, nominal and share values from a JSON object, each with a default for a
 * missing key.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 分时图元素
 */
public class MinuteElement extends BaseElement {
	public int time;
	public float nominal;
	public float total;
	public float share;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// A missing time becomes 1500 and a missing nominal or share becomes 0; total is not read
		// here.
		time = jsonObj.optInt("time", 1500);
		nominal = (float) jsonObj.optDouble("nominal", 0);
		share = (float) jsonObj.optDouble("share", 0);
	}
}

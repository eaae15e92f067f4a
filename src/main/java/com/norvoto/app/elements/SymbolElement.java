/*
 * Parses a stock directory entry from JSON and can print it as one tab-separated line. parseJson
 * replaces the defaults of stockType, single and gcode with whatever the keys hold, which is empty
 * text when a key is absent. isExsit is never set here.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class SymbolElement extends BaseElement {
	
	public String stockcode;
	public String stockname;
	public String industry;
	public String area;
	public String ontime;
	public String stopDate;
	public String reopenDate;
	// 股票的类型
	public String stockType = "0";
	public boolean isExsit = false;
	public String single = "0";
	// 简拼
	public String letter;
	// 全拼
	public String pinyin;
	// 市场
	public String gcode = "";
	
	@Override
	public void parseJson(JSONObject jsonObject) {
		stockcode = jsonObject.optString("symbol");
		stockname = jsonObject.optString("name");
		gcode     = jsonObject.optString("market");
		area      = jsonObject.optString("area");
		industry  = jsonObject.optString("industry");
		ontime    = jsonObject.optString("openDate");
		stopDate   = jsonObject.optString("stopDate");
		reopenDate = jsonObject.optString("reopenDate");
		stockType  = jsonObject.optString("type");
		single     = jsonObject.optString("indexing");
		pinyin     = jsonObject.optString("pinyin");
		letter     = jsonObject.optString("acronym");
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(stockcode).append("\t");
		builder.append(stockname).append("\t");
		builder.append(single).append("\t");
		builder.append("---").append(gcode).append("\t");
		builder.append(ontime).append("\t");
		builder.append(pinyin).append("\t");
		builder.append(letter).append("\t");
		builder.append(stopDate).append("\t");
		builder.append(reopenDate);
		return builder.toString();
	}
}

/*
 * Holds one stock's financial figures read from a JSON object. Every value, numeric ones included,
 * is kept as the string that optString returns, so a missing key leaves an empty string and
 * callers convert values themselves. Several JSON keys are all lower-case while the matching
 * fields are camel-case, such as totalAssets and timeToMarket.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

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

	public void parseJson(JSONObject jsonObj) throws Exception {
		stockCode = jsonObj.optString("stockCode");
		stockName = jsonObj.optString("stockName");
		totals = jsonObj.optString("totals");
		// Keys from here on are lower-case, e.g. totalassets for totalAssets.
		totalAssets = jsonObj.optString("totalassets");
		liquidAssets = jsonObj.optString("liquidassets");
		fixedAssets = jsonObj.optString("fixedassets");
		outstanding = jsonObj.optString("outstanding");
		pe = jsonObj.optString("pe");
		pb = jsonObj.optString("pb");
		esp = jsonObj.optString("esp");
		bvps = jsonObj.optString("bvps");
		reserved = jsonObj.optString("reserved");
		reservedPerShare = jsonObj.optString("reservedpershare");
		gpr = jsonObj.optString("gpr");
		npr = jsonObj.optString("npr");
		rev = jsonObj.optString("rev");
		profit = jsonObj.optString("profit");
		perundp = jsonObj.optString("perundp");
		undp = jsonObj.optString("undp");
		industry = jsonObj.optString("industry");
		area = jsonObj.optString("area");
		timeToMarket = jsonObj.optString("timetomarket");
		holders = jsonObj.optString("holders");

	}
}

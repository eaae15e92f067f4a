/*
 * Parses one robot holding. price, marketValue, totalGains and todayGains pass through
 * Float.parseFloat on their text, so any of them missing or non-numeric throws
 * NumberFormatException and stops parsing. The counts default to 0 through optInt, and the current
 * price defaults to NaN through optDouble. The robot id and stock name are not set here.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class RobotPositionElement extends BaseElement {

	public String mPositionStockCode;
	public int    mPositionStockBuyNumber;
	public int    mPositionStockLockNumber;
	public String mPositionStockLockTime;
	public String mPositionStockBuyTime;
	public double mPositionStockNowPrice;
	public float  mPositionStockBuyPrice;
	public float  mPositionMarketValue;
	public float  mPositionProfitAll;
	public float  mPositionProfitToday;
	public String mPositionRobotId;
	public String mPositionStockName;
	
	public RobotPositionElement() {
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) {
		mPositionStockCode       = jsonObject.optString("symbol");
		mPositionStockBuyPrice   = Float.parseFloat(jsonObject.optString("price"));
		mPositionStockBuyNumber  = jsonObject.optInt("shares");
		mPositionStockLockNumber = jsonObject.optInt("locks");
		mPositionStockLockTime   = jsonObject.optString("lockDate");
		mPositionStockBuyTime    = jsonObject.optString("created");
		mPositionStockNowPrice   = jsonObject.optDouble("nominal");
		mPositionMarketValue   = Float.parseFloat(jsonObject.optString("marketValue")); 
		mPositionProfitAll   = Float.parseFloat(jsonObject.optString("totalGains")); 
		mPositionProfitToday   = Float.parseFloat(jsonObject.optString("todayGains")); 
	}

}

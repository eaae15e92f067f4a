/*
 * Holds one simulated stock position, filled either by parseJson from the position format or by
 * parseJsonToMatch from the matched-trade format. The matched-trade format also sets the name,
 * close price and gains, but reads the count and lock fields from other keys. Instances compare
 * equal by stock code alone.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class SimulationStockElement extends BaseElement {

	public String stockCode;
	public String stockName;
	public float  buyPrice;
	public float  open;
	public float  close;
	public int    holdNumber;
	public int    lockNumber;
	public long   lockTime;
	public long   buyTime;
	public int    gains;
	
	/**
	 * Sets zeros explicitly, the same values these fields would otherwise default to.
	 */
	public SimulationStockElement() {
		buyPrice   = 0.00f;
		open       = 0.00f;
		close      = 0.00f;
		holdNumber = 0;
		lockNumber = 0;
		lockTime   = 0;
		buyTime    = 0;
		gains      = 0;
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) {
		stockCode = jsonObject.optString("stockCode");
		buyPrice = Float.parseFloat(jsonObject.optString("price"));
		holdNumber = jsonObject.optInt("shares");
		lockNumber = jsonObject.optInt("locks");
		lockTime   = jsonObject.optLong("lockDate");
		buyTime    = jsonObject.optLong("created");
	}

	public void parseJsonToMatch(JSONObject jsonObject) {
		stockName  = jsonObject.optString("symbolName");
		stockCode  = jsonObject.optString("symbol");
		buyPrice   = Float.parseFloat(jsonObject.optString("price"));
		close      = Float.parseFloat(jsonObject.optString("nominal"));
		holdNumber = jsonObject.optInt("quality");
		lockNumber = jsonObject.optInt("buyLockQuality");
		lockTime   = jsonObject.optLong("buyLockDate");
		gains      = jsonObject.optInt("gains");
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof SimulationStockElement) {
			SimulationStockElement inObj = (SimulationStockElement)o;
			// Compares stockCode only; a null stockCode here throws NullPointerException.
			return stockCode.equals(inObj.stockCode);
		}
		return super.equals(o);
	}
}

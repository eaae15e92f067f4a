/*
 * Parses a simulation summary in which gains, lastGains, cost and lastDate must each be numeric
 * text; a missing one throws and leaves the later fields unassigned.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class SimulationInfoElement extends BaseElement {

	public float totalGains;
	public float lastGains;		// 上一天的收益率
	public float cost;
	public String rankNo;
	public long   lastDate;		// 上一天的持仓的时间
	
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		totalGains = Float.parseFloat(jsonObject.optString("gains"));
		lastGains  = Float.parseFloat(jsonObject.optString("lastGains"));
		cost       = Float.parseFloat(jsonObject.optString("cost"));
		rankNo     = jsonObject.optString("rankNo");
		lastDate = Long.parseLong(jsonObject.optString("lastDate"));
	}

}

/*
 * Reads one prize record from JSON into public fields, with the stage number taken from the
 * raceName key.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class PrizeInfoElement extends BaseElement {

	public String mPrizeName;
	public String mPrizeStageNumber;
	public int    mPrizeRankNo;
	public int    mPrizeStatus;
	public String mPrizeIcon;
	
	/**
	 * Starts rank and status at 0, the same value optInt gives when parseJson finds those keys
	 * missing.
	 */
	public PrizeInfoElement() {
		mPrizeRankNo = 0;
		mPrizeStatus = 0;
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		mPrizeName        = jsonObject.optString("name");
		mPrizeStageNumber = jsonObject.optString("raceName");
		mPrizeRankNo      = jsonObject.optInt("rankNo");
		mPrizeStatus      = jsonObject.optInt("status");
		mPrizeIcon        = jsonObject.optString("icon");
	}

}

/*
 * Parses robot fund figures, derives a percentage profit from the start and total funds, and reads
 * the open and close values.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class RobotFinanceElement extends BaseElement {

	public float    mRobotStratFund;
	public float    mRobotTotalValue;
	
	public String  mRobotCreateDate;
	public int     mRobotCreateDateInt;
	public float   mRobotProfitRate;
	// 最后一天的资产和第一天的资产
	public float   mRobotOpen;
	public float   mRobotClose;
	
	@Override
	public void parseJson(JSONObject jsonObject) {
		mRobotStratFund  = Float.parseFloat(jsonObject.optString("startFunds"));
		mRobotTotalValue = Float.parseFloat(jsonObject.optString("totalFund"));
		
		mRobotCreateDate = jsonObject.optString("created");
		if (!StringTools.isNull(mRobotCreateDate)) {
			// The date is converted only when created has text; otherwise the int keeps its
			// earlier value.
			mRobotCreateDateInt = DateUtil.toLongDateStr(mRobotCreateDate);
		}
		
		// Example: a start of 1000 and a total of 1150 give (150 / 1000) * 100 = 15.
		mRobotProfitRate = (mRobotTotalValue - mRobotStratFund) / mRobotStratFund * 100;
		
		mRobotOpen  = Float.parseFloat(jsonObject.optString("open"));
		mRobotClose = Float.parseFloat(jsonObject.optString("close"));
	}

}

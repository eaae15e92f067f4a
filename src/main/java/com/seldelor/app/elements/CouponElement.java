/*
 * Holds one coupon read from JSON with all six values kept as strings; the start and end times are
 * copied as given and never parsed into dates.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class CouponElement extends BaseElement {

	public String mCouponId;
	
	public String mCouponName;
	
	public String mCouponDesc;
	
	public String mCouponStartTime;
	
	public String mCouponEndTime;
	
	public String mCouponNo;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		mCouponId = jsonObj.optString("couponId");
		mCouponName = jsonObj.optString("couponName");
		mCouponDesc = jsonObj.optString("couponDesc");
		// The keys startTime and endTime lack the coupon prefix used by the field names.
		mCouponStartTime = jsonObj.optString("startTime");
		mCouponEndTime = jsonObj.optString("endTime");
		mCouponNo = jsonObj.optString("couponNo");
	}

}

/*
 * Holds one coin transaction record by copying five transaction keys from a JSON object into
 * string fields, without converting any of them.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class CoinsRecordElement extends BaseElement {

	public String mRecordId;
	
	public String mRecordType;
	
	public String mRecordPurpose;

	public String mRecordValue;
	
	public String mRecordTime;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		mRecordId = jsonObj.optString("transactionId");
		mRecordType = jsonObj.optString("transactionType");
		mRecordPurpose = jsonObj.optString("transactionPurpose");
		// The value stays text, so callers must parse it before doing arithmetic.
		mRecordValue = jsonObj.optString("transactionValue");
		mRecordTime = jsonObj.optString("transactionTime");
	}

}

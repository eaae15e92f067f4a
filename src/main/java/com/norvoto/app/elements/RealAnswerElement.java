/*
 * Parses one answer option into its id, its text and an integer score that is 0 when optionscore
 * is absent.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class RealAnswerElement extends BaseElement {

	public String mAnswerId;
	public String mAnswerTxt;
	public int    mAnswerScore;
	
	/**
	 * Selection state only; parseJson leaves it alone.
	 */
	public boolean mAnswerIsSelect = false;
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		mAnswerId    = jsonObject.optString("oid");
		mAnswerTxt   = jsonObject.optString("optionname");
		mAnswerScore = jsonObject.optInt("optionscore");
	}

}

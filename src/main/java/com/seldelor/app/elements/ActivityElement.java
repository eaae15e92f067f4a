/*
 * Holds one activity's id, name and description, read from the activityId, activityName and
 * activityDesc keys of a JSON object.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class ActivityElement extends BaseElement {

	public String mActivityId;

	public String mActivityName;

	public String mActivityDesc;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// A missing key gives an empty string rather than null.
		mActivityId = jsonObj.optString("activityId");
		mActivityName = jsonObj.optString("activityName");
		mActivityDesc = jsonObj.optString("activityDesc");
	}

}

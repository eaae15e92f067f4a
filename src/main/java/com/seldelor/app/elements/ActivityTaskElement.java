/*
 * Holds one activity task by copying seven values from a JSON object into fields: the text values
 * through optString and the two counts through optInt.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class ActivityTaskElement extends BaseElement {

	public String mTaskId;
	
	public String mTaskName;
	
	public String mTaskIcon;
	
	public String mTaskReward;
	
	public int mTaskTimesLimit;
	
	public String mTaskDesc;
	
	public int mTaskAccompCount;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		mTaskId = jsonObj.optString("taskId");
		mTaskName = jsonObj.optString("taskName");
		mTaskIcon = jsonObj.optString("taskIcon");
		mTaskReward = jsonObj.optString("taskReward");
		// A missing or non-numeric limit becomes 0.
		mTaskTimesLimit = jsonObj.optInt("taskTimesLimit");
		mTaskDesc = jsonObj.optString("taskDesc");
		// Read from the key accompCount, which lacks the task prefix that the other keys carry.
		mTaskAccompCount = jsonObj.optInt("accompCount");
	}
}

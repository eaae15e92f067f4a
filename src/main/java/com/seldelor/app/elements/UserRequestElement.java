/*
 * Holds one request sent by another user, read from JSON by parseJson.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class UserRequestElement extends BaseElement {
	public String requestId;
	public String userId;
	public String requestUserId;
	public String requestNote;
	public String requestTime;
	public String requestStatus;

	public String reqUserNickName;
	public String reqUserAvatars;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// A null object leaves every field unchanged; otherwise each key is read with optString,
		// so missing keys become empty strings.
		if (jsonObj != null) {
			requestId = jsonObj.optString("requestId");
			userId = jsonObj.optString("userId");
			requestUserId = jsonObj.optString("requestUserId");
			requestNote = jsonObj.optString("requestNote");
			requestTime = jsonObj.optString("requestTime");
			requestStatus = jsonObj.optString("requestStatus");
			reqUserNickName = jsonObj.optString("reqUserNickName");
			reqUserAvatars = jsonObj.optString("reqUserAvatars");
		}
	}
    
}

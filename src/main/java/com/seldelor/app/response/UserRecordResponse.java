/*
 * Copies playerId, winCount and loseCount into string fields. A missing key gives an empty string,
 * while a null object leaves all three null.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

public class UserRecordResponse extends JsonResponse {
	public String userId;
	public String winCount;
	public String loseCount;
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		if(jsonObj!=null)
		{
			userId=jsonObj.optString("playerId");
			winCount=jsonObj.optString("winCount");
			loseCount=jsonObj.optString("loseCount");
		}
	}

}

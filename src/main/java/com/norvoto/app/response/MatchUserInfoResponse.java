package com.norvoto.app.response;

import org.json.JSONObject;

public class MatchUserInfoResponse extends JsonResponse
{
	public int userCoin;
	public String matchId;

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// Without cash, the user is given 100000 coins.
		this.userCoin = json.optInt("cash", 100000);
		this.matchId = json.optString("entryId");
	}

}

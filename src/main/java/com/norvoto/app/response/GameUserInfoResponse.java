package com.norvoto.app.response;

import com.norvoto.app.elements.GameRankElement;

import org.json.JSONObject;

/**
 * Holds the user's rank parsed from the reply's data object.
 */
public class GameUserInfoResponse extends JsonResponse
{
	public GameRankElement userRank;

	public GameUserInfoResponse()
	{
		userRank = new GameRankElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		userRank.parseJson(json);
	}
}

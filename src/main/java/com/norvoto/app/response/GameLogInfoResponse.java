package com.norvoto.app.response;

import com.norvoto.app.elements.GameLogElement;

import org.json.JSONObject;

/**
 * Holds one game log parsed from the reply's data object.
 */
public class GameLogInfoResponse extends JsonResponse
{
	public GameLogElement logInfo;

	public GameLogInfoResponse()
	{
		logInfo = new GameLogElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		logInfo.parseJson(json);
	}
}

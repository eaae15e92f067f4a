package com.norvoto.app.response;

import com.norvoto.app.elements.MatchUserInfoElement;

import org.json.JSONObject;

/**
 * Holds the user's match holdings parsed from the reply's data object.
 */
public class MatchHoldingResponse extends JsonResponse
{
	public MatchUserInfoElement userInfo;

	public MatchHoldingResponse()
	{
		userInfo = new MatchUserInfoElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		userInfo.parseJson(json);
	}

}

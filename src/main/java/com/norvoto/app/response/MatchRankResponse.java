package com.norvoto.app.response;

import com.norvoto.app.elements.PrizeInfoElement;

import org.json.JSONObject;

/**
 * Holds prize information parsed from the reply's data object.
 */
public class MatchRankResponse extends JsonResponse
{
	public PrizeInfoElement prizeEl;

	public MatchRankResponse()
	{
		prizeEl = new PrizeInfoElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		prizeEl.parseJson(json);
	}
}

package com.norvoto.app.response;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class GameStarResponse extends JsonResponse
{
	public float star;

	public GameStarResponse()
	{
		star = 0;
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		String jsonTemp = json.optString("stars");
		// Values that StringTools.isNull accepts count as 0 stars instead of being parsed.
		if (StringTools.isNull(jsonTemp))
		{
			star = 0;
		} else
		{
			star = Float.parseFloat(jsonTemp);
		}
	}
}

package com.norvoto.app.response;

import org.json.JSONObject;

public class ResultStatusResponse extends JsonResponse
{
	public String result;

	public ResultStatusResponse()
	{
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// result stays null unless state is 0, and in that case a missing value reads as "".
		this.result = json.optString("result", "");
	}

}

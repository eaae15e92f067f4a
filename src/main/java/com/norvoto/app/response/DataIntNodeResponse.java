package com.norvoto.app.response;

import org.json.JSONObject;

public class DataIntNodeResponse extends JsonResponse
{
	public int data;

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// data is a number, so the whole reply arrives here, and a missing value reads as 0.
		this.data = json.optInt("data", 0);
	}

}

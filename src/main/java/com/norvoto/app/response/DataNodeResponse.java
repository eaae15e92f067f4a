package com.norvoto.app.response;

import org.json.JSONObject;

public class DataNodeResponse extends JsonResponse
{
	public String dataStr;
	
	public DataNodeResponse()
	{
		dataStr="";
	}
	
	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// data is not an object, so the whole reply arrives here, and a missing value gives "".
		this.dataStr=json.optString("data");
	}
}

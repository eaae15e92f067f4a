package com.norvoto.app.response;

import com.norvoto.app.elements.UserElement;

import org.json.JSONObject;

public class ScanRelationResponse extends JsonResponse
{
	public int flag;
	public UserElement userEl;

	public ScanRelationResponse()
	{
		userEl = new UserElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// flag is 0 when absent, and userEl is filled only when a target object is present.
		this.flag = json.optInt("flag");

		JSONObject temp = json.optJSONObject("target");
		if (temp != null)
		{
			userEl.parseJson(temp);
		}
	}

}

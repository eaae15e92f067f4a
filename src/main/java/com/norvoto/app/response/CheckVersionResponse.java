package com.norvoto.app.response;

import com.norvoto.app.elements.VersionElement;

import org.json.JSONObject;

/**
 * Fills verEl from the reply's data object.
 */
public class CheckVersionResponse extends JsonResponse
{
	public VersionElement verEl;

	public CheckVersionResponse()
	{
		verEl = new VersionElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		verEl.parseJson(json);
	}

}

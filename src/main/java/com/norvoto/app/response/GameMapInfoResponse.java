package com.norvoto.app.response;

import com.norvoto.app.elements.GameMapElement;

import org.json.JSONObject;

/**
 * Fills mapInfo from the reply's data object.
 */
public class GameMapInfoResponse extends JsonResponse
{
	public GameMapElement mapInfo;

	public GameMapInfoResponse()
	{
		mapInfo = new GameMapElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		this.mapInfo.parseJson(json);
	}
}

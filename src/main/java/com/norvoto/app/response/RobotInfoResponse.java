package com.norvoto.app.response;

import com.norvoto.app.elements.RobotInfoElement;

import org.json.JSONObject;

/**
 * Fills robot from the reply's data object.
 */
public class RobotInfoResponse extends JsonResponse
{
	public RobotInfoElement robot;

	public RobotInfoResponse()
	{
		robot = new RobotInfoElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		robot.parseJson(json);
	}
}

/*
 * Response to a robot detail query: the body object passed in by JsonResponse is parsed wholly by
 * the RobotInfoElement held in robot.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RobotInfoElement;

import org.json.JSONObject;

/**************************************************************
 * 机器人详情查询响应消息
 */
public class RobotInfoResponse extends JsonResponse
{
	public RobotInfoElement robot = new RobotInfoElement();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		robot.parseJson(jsonObj);
	}
}

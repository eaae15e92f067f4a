/*
 * Turns the "data" array of a full reply into RobotPositionElement objects, each filled by its own
 * parseJson, and appends them in array order to robotPositionArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RobotPositionElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 机器人持仓列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class RobotPositionListResponse extends JsonResponse
{
	public ArrayList<RobotPositionElement> robotPositionArr = new ArrayList<RobotPositionElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// A missing or non-array "data" makes optJSONArray return null, leaving the list empty
		// rather than failing.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				RobotPositionElement el = new RobotPositionElement();
				el.parseJson(obj);
				robotPositionArr.add(el);
			}
		}
	}
}

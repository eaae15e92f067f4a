/*
 * Builds robotArr from the data array, one RobotInfoElement per object.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RobotInfoElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 机器人列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class RobotListResponse extends JsonResponse
{
	public ArrayList<RobotInfoElement> robotArr = new ArrayList<RobotInfoElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// Absent data keeps the list empty; each element parses itself, and an exception from one
		// leaves the list holding only the robots before it.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				RobotInfoElement el = new RobotInfoElement();
				el.parseJson(obj);
				robotArr.add(el);
			}
		}
	}
}

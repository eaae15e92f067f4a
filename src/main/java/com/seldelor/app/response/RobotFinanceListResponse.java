/*
 * Reads the robot fund series from data into robotArr, one RobotFinanceElement per entry, in the
 * order received.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RobotFinanceElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 机器人资金走势列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class RobotFinanceListResponse extends JsonResponse
{
	public ArrayList<RobotFinanceElement> robotArr = new ArrayList<RobotFinanceElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// With no array present nothing is added, so robotArr is empty but never null.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				RobotFinanceElement el = new RobotFinanceElement();
				el.parseJson(obj);
				robotArr.add(el);
			}
		}
	}
}

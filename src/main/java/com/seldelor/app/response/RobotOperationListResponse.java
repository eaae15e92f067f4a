/*
 * Reads a page of robot trade records: paging fields through the inherited parseJsonPage on
 * pageInfo, then one RobotHistoryElement per list entry.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RobotHistoryElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 机器人交易记录列表响应
 * 分页返回：data 为 {pageInfo, list}
 */
public class RobotOperationListResponse extends JsonResponse
{
	public ArrayList<RobotHistoryElement> operationArr = new ArrayList<RobotHistoryElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		parseJsonPage(jsonObj.optJSONObject("pageInfo"));
		// A missing list leaves operationArr empty; a repeated call on the same instance appends
		// rather than replaces.
		JSONArray jsonArr = jsonObj.optJSONArray("list");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				RobotHistoryElement el = new RobotHistoryElement();
				el.parseJson(obj);
				operationArr.add(el);
			}
		}
	}
}

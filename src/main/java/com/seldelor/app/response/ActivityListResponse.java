/*
 * Turns the reply's data array into a list of ActivityElement, each filled by its own parseJson,
 * in server order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ActivityElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 活动列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class ActivityListResponse extends JsonResponse
{
	public ArrayList<ActivityElement> activityArr = new ArrayList<ActivityElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// A missing or non-array data leaves the list empty with no error; an element that is not
		// an object throws out of parserJson.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				ActivityElement el = new ActivityElement();
				el.parseJson(obj);
				activityArr.add(el);
			}
		}
	}
}

/*
 * Builds taskArr from the reply's data array, one ActivityTaskElement per entry, kept in the order
 * sent.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ActivityTaskElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 任务列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class ActivityTaskListResponse extends JsonResponse
{
	public ArrayList<ActivityTaskElement> taskArr = new ArrayList<ActivityTaskElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// With no data array the list simply stays empty; calling parserJson twice on one instance
		// appends the second batch after the first.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				ActivityTaskElement el = new ActivityTaskElement();
				el.parseJson(obj);
				taskArr.add(el);
			}
		}
	}
}

/*
 * Builds groupArr from the data array, filling each UserElement through groupParseJson rather than
 * parseJson.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 用户所在群列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class GroupListResponse extends JsonResponse
{
	public ArrayList<UserElement> groupArr = new ArrayList<UserElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// No data array means no groups and no error.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				UserElement el = new UserElement();
				el.groupParseJson(obj);
				groupArr.add(el);
			}
		}
	}
}

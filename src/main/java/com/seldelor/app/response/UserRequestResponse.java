/*
 * Appends a UserRequestElement to requestArr for every object in the reply's "data" array, each
 * parsed by the element's own parseJson.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserRequestElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 好友请求列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class UserRequestResponse extends JsonResponse
{
	public ArrayList<UserRequestElement> requestArr = new ArrayList<UserRequestElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// When "data" is absent or not an array, optJSONArray returns null and requestArr stays
		// empty.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				UserRequestElement el = new UserRequestElement();
				el.parseJson(obj);
				requestArr.add(el);
			}
		}
	}
}

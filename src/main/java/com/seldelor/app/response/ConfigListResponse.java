/*
 * Reads the user's configuration entries from data into configArr, each ConfigElement parsing its
 * own object.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.ConfigElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 用户配置列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class ConfigListResponse extends JsonResponse
{
	public ArrayList<ConfigElement> configArr = new ArrayList<ConfigElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// optJSONArray returns null for a missing key or a value of another type, so either case
		// leaves configArr empty rather than failing.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				ConfigElement el = new ConfigElement();
				el.parseJson(obj);
				configArr.add(el);
			}
		}
	}
}

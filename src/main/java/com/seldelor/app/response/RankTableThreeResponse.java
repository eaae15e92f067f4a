/*
 * Parses one page of a ranking: the pageInfo block goes through parseJsonPage, and each list entry
 * becomes a UserElement appended to userArr in rank order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 排行榜查询的响应消息
 */
public class RankTableThreeResponse extends JsonResponse
{
	public ArrayList<UserElement> userArr = new ArrayList<UserElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONObject jsonPage = jsonObj.optJSONObject("pageInfo");
		parseJsonPage(jsonPage);
		JSONArray jsonArr = jsonObj.optJSONArray("list");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				// A non-object entry throws, and parseBody catches it, leaving the users parsed so
				// far.
				JSONObject obj = (JSONObject) jsonArr.get(i);
				UserElement el = new UserElement();
				el.parseJson(obj);
				userArr.add(el);
			}
		}
	}
}

/*
 * Reads the users who liked a forecast and how many there are.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 预测点赞用户列表响应
 * data 为 {likeUserCount, likeUserList}
 */
public class ForecastUserLikeResponse extends JsonResponse
{
	public String likeUserCount = "0";
	public ArrayList<UserElement> likeUserArr = new ArrayList<UserElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// The list is parsed first so that its size can stand in for the count.
		JSONArray jsonArr = jsonObj.optJSONArray("likeUserList");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				UserElement el = new UserElement();
				el.parseJson(obj);
				likeUserArr.add(el);
			}
		}
		// When likeUserCount is absent the count falls back to the list length, e.g. three parsed
		// users give "3"; a value that is present is kept as sent.
		likeUserCount = jsonObj.optString("likeUserCount", String.valueOf(likeUserArr.size()));
	}
}

/*
 * Parses a group's member list: the owner's user id, then every userList entry as a UserElement
 * appended to userArr in order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************
 * 群用户列表响应
 */
public class GroupUserListResponse extends JsonResponse
{
	public String ownerUserId = "";
	// 列表
	public ArrayList<UserElement> userArr = new ArrayList<UserElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		ownerUserId = jsonObj.optString("ownerUserId");
		JSONArray jsonArr = jsonObj.optJSONArray("userList");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				// A non-object entry throws here and parseBody catches it, so userArr keeps only
				// the members parsed before it.
				JSONObject obj = (JSONObject) jsonArr.get(i);
				UserElement el = new UserElement();
				el.parseJson(obj);
				userArr.add(el);
			}
		}
	}
}

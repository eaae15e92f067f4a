/*
 * Unlike the other list replies, this reads two top-level arrays, "userList" and "investUserList",
 * from the object it is given, and fills userArr and investUserArr through one shared helper.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 用户列表响应（搜索用户、好友列表、投顾列表）
 * data 为 {userList, investUserList}：普通用户与投顾用户
 */
public class UserListResponse extends JsonResponse
{
	public ArrayList<UserElement> userArr = new ArrayList<UserElement>();
	public ArrayList<UserElement> investUserArr = new ArrayList<UserElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		parseUsers(jsonObj.optJSONArray("userList"), userArr);
		parseUsers(jsonObj.optJSONArray("investUserList"), investUserArr);
	}

	/**
	 * Appends one UserElement per object in jsonArr to arr; a null jsonArr, which comes from a
	 * missing key, is skipped so that the other list still fills.
	 */
	private void parseUsers(JSONArray jsonArr, ArrayList<UserElement> arr) throws Exception
	{
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				UserElement el = new UserElement();
				el.parseJson(obj);
				arr.add(el);
			}
		}
	}
}

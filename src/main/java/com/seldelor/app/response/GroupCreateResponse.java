/*
 * Gets a new group's id. Because data is a plain value, parseBody passes in the root object, so
 * the id is read from its data key.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************
 * 创建群成功响应
 */
public class GroupCreateResponse extends JsonResponse
{
	public String groupId;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		groupId = jsonObj.optString("data");
	}
}

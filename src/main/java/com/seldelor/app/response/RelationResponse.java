/*
 * Reads the current relation code into isFriend, and reads the relation id only when a friend
 * request has been received.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************
 * 关系及关系编号
 */
public class RelationResponse extends JsonResponse
{
	public String isFriend; // 为好友关系 FRIEND；为普通关系	STRANGER；为已发出请求
							// HAVE_SEND_REQUEST；为已接收到好友请求
							// HAVE_RECEIVE_REQUEST；
							// 不能加为好友，可以取关NOT_RELATION；
							// 为本人 YOURSELF；

	public String requestId; // 关系编号

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		if (jsonObj != null)
		{
			isFriend = jsonObj.optString("isFriend");
			// optString never returns null, so equals is reached safely; for any other state
			// requestId stays null.
			if (isFriend.equals("HAVE_RECEIVE_REQUEST"))
				requestId = jsonObj.optString("requestId");
		}
	}
}

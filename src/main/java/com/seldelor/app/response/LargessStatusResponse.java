/*
 * Parses a red packet status: the user's coin count, plus the packet id only when the response
 * carries one.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************
 * 红包状态响应消息
 */
public class LargessStatusResponse extends JsonResponse
{
	public String packetId; // 红包ID
	public String userCoins;		// 用户当前的TD币

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		if (jsonObj != null)
		{
			userCoins = jsonObj.optString("userCoins");
			// Without this key, packetId stays null rather than empty.
			if (jsonObj.has("packetId"))
				packetId = jsonObj.optString("packetId");
		}
	}
}

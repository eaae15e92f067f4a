/*
 * Has no body fields, so the result is only the status code and message that parseJsonHead sets.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/**************************************************************
 * 操作结果状态响应消息
 */
public class ResultStatusResponse extends JsonResponse
{
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{

	}
}

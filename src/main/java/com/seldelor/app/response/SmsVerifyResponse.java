/*
 * Because data is a plain value, the root object arrives, and its data string becomes result.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/************************************发送短信验证码的响应
 */
public class SmsVerifyResponse extends JsonResponse {

    public String result;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        result = jsonObj.optString("data");
    }
}

/*
 * Keeps the data value as a string in result; a missing data key yields an empty string.
 */
package com.norvoto.app.response;

import org.json.JSONObject;

public class SmsVerifyResponse extends JsonResponse {
    public String result;

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        result = rootObj.optString("data");
    }

}

/*
 * Parses the raw response body directly, outside JsonResponse, and reads access_token and openid
 * from it.
 */
package com.norvoto.app.response;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAccessTokenResponse extends Response {

    public String accessToken;
    public String openId;


    @Override
    public void parseBody(byte[] body, RequestTask task) {
        content = new String(body);
        try {
            // The status is set to 0 before parsing, so a body that is not valid JSON still
            // reports 0, with the token fields left null.
            setStatusCode(0);
            JSONObject obj = new JSONObject(content);
            accessToken = obj.optString("access_token");
            openId = obj.optString("openid");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }
}

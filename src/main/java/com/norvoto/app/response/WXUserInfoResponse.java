/*
 * Decodes the raw body with the platform default charset, prints it, and reads openid, nickname,
 * headimgurl and unionid as plain strings.
 */
package com.norvoto.app.response;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserInfoResponse extends Response {

    public String openId;
    public String userName;
    public String userIcon;
    public String userUnionId;

    @Override
    public void parseBody(byte[] body, RequestTask task) {
        content = new String(body);
        System.out.println("@@@@@@@@@@@" + content);
        try {
            // Status is 0 regardless of parsing; on invalid JSON the exception is printed and all
            // four fields stay null.
            setStatusCode(0);
            JSONObject obj = new JSONObject(content);
            openId = obj.optString("openid");
            userName = obj.optString("nickname");
            userIcon = obj.optString("headimgurl");
            userUnionId = obj.optString("unionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

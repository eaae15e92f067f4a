/*
 * Reads openid, nickname and headimgurl from a flat reply with no status block, extending Response
 * directly rather than BaseResponse. Code is set to 0 first, so invalid JSON is logged but still
 * leaves code 0 and all three fields null.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.request.Request;
import app.net.response.Response;

public class WeChatUserResponse extends Response {

    public String openId;
    public String nickname;
    public String headImageUrl;

    public void handleResponse(byte[] data, Request request) {
        tag = new String(data);
        try {
            setCode(0);
            JSONObject root = new JSONObject(tag);
            openId = root.optString("openid");
            nickname = root.optString("nickname");
            headImageUrl = root.optString("headimgurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

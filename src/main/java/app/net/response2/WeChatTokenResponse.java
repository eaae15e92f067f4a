/*
 * Reads access_token and openid from a reply that has no status block, so it extends Response
 * directly. Code is set to 0 before parsing, so invalid JSON only logs and leaves code 0 with both
 * fields null.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.request.Request;
import app.net.response.Response;

public class WeChatTokenResponse extends Response {

    public String accessToken;
    public String openId;

    public void handleResponse(byte[] data, Request request) {
        tag = new String(data);
        try {
            setCode(0);
            JSONObject root = new JSONObject(tag);
            accessToken = root.optString("access_token");
            openId = root.optString("openid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Turns a raw server reply into typed fields. handleResponse decodes the bytes, reads the status
 * block via parseState, and passes the payload to the subclass's parseData only when the state is
 * 0. For any other state, subclasses keep their constructor defaults.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.request.Request;
import app.net.response.Response;

public abstract class BaseResponse extends Response {

    /**
     * Stored before parsing so that parseData can read the originating request, as
     * IndexBoardResponse does.
     */
    public Request callback;

    public void handleResponse(byte[] b, Request request) {
        this.callback = request;
        try {
            tag = new String(b);
            JSONObject json = new JSONObject(tag);

            parseState(json);
            if (getCode() == 0) {
                JSONObject data = null;
                data = json.optJSONObject("data");
                // Null when data is absent or is not an object; the whole root is then passed,
                // which is why CountResponse and others read a data key themselves.
                if (null == data) {
                    System.out.println("服务端返回data数据为非JsonObject对象------");
                    parseData(json);
                } else {
                    System.out.println("服务端返回data数据为JsonObject对象！！！！！");
                    parseData(data);
                }

            }
        } catch (Exception e) {
            // Any failure, including one in parseData, stops here and is reported as a non-zero state.
            // Fields parsed so far stay set.
            e.printStackTrace();
            setCode(-1);
        }
    }

    public void parseState(JSONObject json) {
        if (json == null) return;
        JSONObject state = json.optJSONObject("message");
        // A missing state defaults to 0. A non-numeric state, or a missing message object, throws
        // here and ends in handleResponse's catch with code -1.
        int status = Integer.parseInt(state.optString("state", "0"));
        setCode(status);
        String message = state.optString("message", "");
        setMessage(message);
        System.out.println("msg=" + getMessage() + "  state=" + getCode());
    }

    public abstract void parseData(JSONObject json) throws JSONException;

    public void parsePageInfo(JSONObject info) {
        if (info == null) return;
        int pageIndex = info.optInt("pageNo", 1);
        int pageSize = info.optInt("pageSize", 0);
        int totalNum = info.optInt("volume", 0);
        int totalPage = info.optInt("tpage", 0);
    }


}

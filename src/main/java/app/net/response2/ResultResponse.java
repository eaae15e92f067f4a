/*
 * Exposes only the status and message that BaseResponse parses.
 */
package app.net.response2;

import org.json.JSONObject;

public class ResultResponse extends BaseResponse {

    @Override
    public void parseData(JSONObject data) {
        String state = data.optString("result", "");
    }
}

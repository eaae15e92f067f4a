/*
 * Exposes only the status and message that BaseResponse parses.
 */
package app.net.response2;

import org.json.JSONObject;

public class EmptyDataResponse extends BaseResponse {

    @Override
    public void parseData(JSONObject data) {
        String rs = data.optString("data");
    }
}

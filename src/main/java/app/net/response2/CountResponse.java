/*
 * Reads an integer count from the data key, falling back to 0 when it is absent or not numeric.
 */
package app.net.response2;

import org.json.JSONObject;

public class CountResponse extends BaseResponse {

    public int count;

    @Override
    public void parseData(JSONObject data) {
        count = data.optInt("data", 0);
    }
}

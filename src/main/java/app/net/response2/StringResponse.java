/*
 * Reads the data key of the passed object as text; a missing key leaves an empty string.
 */
package app.net.response2;

import org.json.JSONObject;

public class StringResponse extends BaseResponse {

    public String text;

    public StringResponse() {
        text = "";
    }

    @Override
    public void parseData(JSONObject data) {
        text = data.optString("data");
    }
}

/*
 * Reads the star count as a float, using 0 when the value is missing.
 */
package app.net.response2;

import org.json.JSONObject;

import app.toolkit.StringUtils;

public class StarsResponse extends BaseResponse {

    /**
     * 星数
     */
    public float stars;

    public StarsResponse() {
        stars = 0;
    }

    @Override
    public void parseData(JSONObject data) {
        String starNum = data.optString("stars");
        // An empty string skips parseFloat; a non-numeric string still throws, which leaves stars
        // at 0 and sets code -1.
        stars = StringUtils.isEmpty(starNum) ? 0 : Float.parseFloat(starNum);
    }
}

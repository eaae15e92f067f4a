/*
 * Parses a user record into forecast via parseUser, then looks for an optional nested
 * forecastRecordModel object.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.UserInfo;

public class ForecastResponse extends BaseResponse {

    public UserInfo forecast;

    public ForecastResponse() {
        this.forecast = new UserInfo();
    }

    @Override
    public void parseData(JSONObject data) {
        forecast.parseUser(data);
        // optJSONObject returns null when the key is missing or is not an object, and the block
        // below is then skipped.
        JSONObject last = data.optJSONObject("forecastRecordModel");
        if (last != null) {
            String item_name = last.optString("stockName");
            String forecast_day = last.optString("forecastTime");
            float forecast_earning = (float)last.optDouble("forecastPercent");
            if (forecast_earning > 0.f) {
                forecast_day = item_name + "\t\t\t\t\t" + forecast_day + "交易日" + "\t\t\t\t\t<font color=\"red\">" + forecast_earning + "%</font>";
            } else {
                forecast_day = item_name + "\t\t\t\t\t" + forecast_day + "交易日" + "\t\t\t\t\t<font color=\"green\">" + forecast_earning + "%</font>";
            }
        }
    }
}

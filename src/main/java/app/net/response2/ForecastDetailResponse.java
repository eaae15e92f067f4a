/*
 * Fills one Forecast object, built in the constructor, through its parseForecast method with the
 * payload from BaseResponse.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.Forecast;

public class ForecastDetailResponse extends BaseResponse {

    public Forecast forecastItem;

    public ForecastDetailResponse() {
        forecastItem = new Forecast();
    }

    @Override
    public void parseData(JSONObject data) {
        forecastItem.parseForecast(data);
    }
}

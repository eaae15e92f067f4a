/*
 * Parses a paged forecast reply: the pageInfo object goes to parsePageInfo, then each list element
 * becomes a Forecast filled through parseForecast.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Forecast;

public class ForecastResponse2 extends BaseResponse {

    public ArrayList<Forecast> forecasts;

    public ForecastResponse2() {
        this.forecasts = new ArrayList<Forecast>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        parsePageInfo(data.optJSONObject("pageInfo"));
        // Items sit under list here, not data; a missing list leaves forecasts empty, though
        // parsePageInfo has already been called by then.
        JSONArray list = data.optJSONArray("list");
        JSONObject entry;
        Forecast forecast;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                forecast = new Forecast();
                forecast.parseForecast(entry);
                forecasts.add(forecast);
            }
        }
    }
}

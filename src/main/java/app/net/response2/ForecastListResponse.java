/*
 * Reads a paged list of forecasts. The payload's PagedResult object holds a pageInfo block and a
 * list array, and each element of that array becomes one Forecast appended in order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Forecast;

public class ForecastListResponse extends BaseResponse {

    public ArrayList<Forecast> forecastItems;
    public ForecastListResponse() {
        this.forecastItems = new ArrayList<Forecast>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        if (data.has("forecastFinishTotal")) {
            String finishTotal = data.optString("forecastFinishTotal");
        }
        if (data.has("forecastSuccessTotal")) {
            String successTotal = data.optString("forecastSuccessTotal");
        }
        // Reassigns data to the nested object. If PagedResult is absent, the next call
        // dereferences null, BaseResponse's catch sets code -1 and forecastItems stays empty.
        data = data.optJSONObject("PagedResult");
        parsePageInfo(data.optJSONObject("pageInfo"));

        JSONArray list = data.optJSONArray("list");
        JSONObject entry;
        Forecast detail;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // A non-object element makes this cast throw, which stops the loop; items already
                // parsed are kept.
                entry = (JSONObject) list.get(i);
                detail = new Forecast();
                detail.parseForecast(entry);
                forecastItems.add(detail);
            }
        }
    }
}

/*
 * Parses a paged reply of forecast totals: pageInfo goes to parsePageInfo, then each list element
 * becomes a Forecast filled by parseTotals.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Forecast;

public class ProtoMessage9031 extends BaseResponse {

    public ArrayList<Forecast> list;

    public ProtoMessage9031() {
        this.list = new ArrayList<Forecast>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        parsePageInfo(data.optJSONObject("pageInfo"));
        JSONArray array = data.optJSONArray("list");
        JSONObject entry;
        Forecast forecast;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                entry = (JSONObject) array.get(i);
                forecast = new Forecast();
                // parseTotals, not the parseForecast used by ForecastResponse2, so the two
                // responses fill the same Forecast type through different methods.
                forecast.parseTotals(entry);
                this.list.add(forecast);
            }
        }
    }
}

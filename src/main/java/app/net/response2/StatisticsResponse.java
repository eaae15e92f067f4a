/*
 * Collects QuoteParams entries from the dataList array into statistics, in server order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.QuoteParams;

public class StatisticsResponse extends BaseResponse {

    public ArrayList<QuoteParams> statistics;
    public StatisticsResponse() {
        statistics = new ArrayList<QuoteParams>();
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        json.optString("signalCount", "0");
        json.optString("profitCount", "0");
        // A missing rate defaults to "0", so parseFloat does not throw and dataList is still read.
        float yearGain = Float.parseFloat(json.optString("yearProfitRate", "0"));//收益率
        // A rate that is present but not numeric makes parseFloat throw before dataList is
        // reached, so statistics stays empty and code becomes -1.
        float lastGain = Float.parseFloat(json.optString("lastProfitRate", "0"));
        JSONArray list = json.optJSONArray("dataList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // A non-object element fails this cast and stops the loop; entries parsed so far
                // are kept.
                JSONObject entry = (JSONObject) list.get(i);
                QuoteParams status = new QuoteParams();
                status.parseJson(entry);
                statistics.add(status);
            }
        }
    }
}

/*
 * Builds trendList from the data array and gives each SignalInfo after the first a weight equal to
 * its share minus the previous entry's share.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.SignalInfo;

public class TrendListResponse extends BaseResponse {

    public ArrayList<SignalInfo> trendList;
    /**
     * Ends as the last parsed entry, or null if the array was empty or absent.
     */
    public SignalInfo latestTrend;

    public TrendListResponse() {
        this.trendList = new ArrayList<SignalInfo>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        SignalInfo trend_1;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = (JSONObject) list.get(i);
                latestTrend = new SignalInfo();
                latestTrend.readSignalJson(entry);
                if (i > 0) {
                    // get(i-1) is the previous element only while trendList started empty, as it
                    // does on a fresh instance. For example, shares 10, 12 and 9 give weights
                    // unset, 2 and -3.
                    trend_1 = trendList.get(i-1);
                    latestTrend.weight = latestTrend.share - trend_1.share;
                }
                trendList.add(latestTrend);
            }
        }
    }
}

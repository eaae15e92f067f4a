/*
 * Turns the data array of the reply into RankStats entries via parseRank, appended to rankList in
 * array order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.RankStats;

public class ProtoMessage7003 extends BaseResponse {

    public ArrayList<RankStats> rankList;

    public ProtoMessage7003() {
        this.rankList = new ArrayList<RankStats>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // When data is absent or not an array, rankList is left as the empty list the constructor
        // made.
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        RankStats rankStats;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                rankStats = new RankStats();
                rankStats.parseRank(entry);
                rankList.add(rankStats);
            }
        }
    }
}

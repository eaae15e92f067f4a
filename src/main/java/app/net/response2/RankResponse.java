/*
 * Reads a ranking list from the data array, one GameRecord per element, plus an optional rankInfo
 * summary holding gains and medals.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.GameRecord;

public class RankResponse extends BaseResponse {

    public ArrayList<GameRecord> rankList;
    public float gains;
    public int medals;

    public RankResponse() {
        this.rankList = new ArrayList<GameRecord>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject root = (JSONObject) list.get(i);
                GameRecord summary = new GameRecord();
                summary.parseGame(root);
                rankList.add(summary);
            }
        }
        JSONObject root = data.optJSONObject("rankInfo");
        if (root != null) {
            // A missing gains becomes an empty string through optString, and Float.valueOf then
            // throws NumberFormatException. In that case medals stays unset and code becomes -1,
            // while rankList keeps its entries.
            gains = Float.valueOf(root.optString("gains"));
            medals = root.optInt("medals");
            System.out.println("#############"+root);
        }
    }
}

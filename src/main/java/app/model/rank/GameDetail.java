/*
 * Holds a game's id and its price history as a BarSeries. parseDetail builds the series from the
 * items array, each element read by DailyBar.readJsonFull.
 */
package app.model.rank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

/**
 * 游戏详情
 */
public class GameDetail extends BaseModel {
    public String gameId;
    public float unusedCost;
    public float unusedRate;

    public BarSeries holding;

    public GameDetail() {
        this.holding = new BarSeries();
    }

    public void parseDetail(JSONObject json) throws JSONException {
        this.gameId = json.optString("gameId");
        holding.code = json.optString("symbol");

        JSONArray itemsJson = json.optJSONArray("items");
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); ++i) {
                // Each element must be a JSON object, or the cast throws ClassCastException.
                JSONObject jsonItem = (JSONObject) itemsJson.get(i);
                DailyBar bar = new DailyBar();
                bar.readJsonFull(jsonItem);
                // Only for the codes sh000001 and sh000016, each bar's volume is multiplied by 100
                // after reading.
                if (holding.code.equals("sh000001") || holding.code.equals("sh000016")) {
                    bar.volume *= 100.0f;
                }
                // Inserting at index 0 reverses the JSON order, so the last item becomes the first
                // bar.
                holding.bars.add(0, bar);
            }
        }
    }
}

/*
 * Builds two BarSeries from a data array of daily bars, labelling both with the symbol code
 * carried as the originating request's tag.
 */
package app.net.response2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

public class IndexBoardResponse extends BaseResponse {

    public BarSeries primaryBoard;
    public BarSeries secondaryBoard;

    public IndexBoardResponse() {
        this.primaryBoard = new BarSeries();
        this.secondaryBoard = new BarSeries();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        DailyBar bar;
        // Relies on handleResponse having stored the request first; the tag must be a String
        // symbol code such as sh000001.
        primaryBoard.code = (String) callback.getTag();
        secondaryBoard.code = (String) callback.getTag();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                bar = new DailyBar();
                bar.readJsonFull(entry);
                // these two symbols report volume scaled down by 100
                if (primaryBoard.code.equals("sh000001") || primaryBoard.code.equals("sh000016")) {
                    bar.volume = bar.volume * 100f;
                }
                // Inserting at index 0 reverses the server order, so the last array element ends
                // up first. Both series share the same DailyBar instances, so changing a bar in
                // one series shows in the other.
                primaryBoard.bars.add(0, bar);
                secondaryBoard.bars.add(0, bar);
            }
        }
    }
}

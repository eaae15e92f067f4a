/*
 * Holds one game with its cost, gains, profit rate, trade log and price bars. parseGame reads the
 * trade log first, because each bar read afterward is matched to the trades by date. A matching
 * bar gets the trade's action copied into its index field. Debug lines go to standard output along
 * the way.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

/**
 * 游戏记录
 */
public class GameRecord extends BaseModel {
    public String gameId;
    public String symbol;
    public String unusedText;
    public String start;
    public float cost;
    public float gains;
    public float profitRate;

    public ArrayList<TradeRecord2> tradeLog = new ArrayList<TradeRecord2>();
    public BarSeries holding = new BarSeries();

    public void parseGame(JSONObject json) throws JSONException {
        this.gameId = json.optString("gameId");
        this.symbol = json.optString("symbol");
        this.start = json.optString("start");
        json.optInt("status", 0);
        // A missing cost or gains yields an empty string, which Float.valueOf rejects with
        // NumberFormatException.
        this.cost = Float.valueOf(json.optString("cost"));
        this.gains = Float.valueOf(json.optString("gains"));
        // Profit rate is a percentage of cost: gains 50 on cost 1000 give 5. A cost of 0 gives
        // Infinity or NaN, since float division does not throw.
        this.profitRate = this.gains * 100f / this.cost;

        JSONObject json2 = json.optJSONObject("gameLog");

        if (json2 != null) {
            String info = json2.optString("info");
            // 交易记录
            JSONArray jsonArrLog = new JSONArray(info);
            for (int k = 0; k < jsonArrLog.length(); ++k) {
                JSONObject jsonTrade = jsonArrLog.getJSONObject(k);
                TradeRecord2 trade = new TradeRecord2(jsonTrade.optString("date"),
                        jsonTrade.optInt("action"), jsonTrade.optInt("shares"));
                trade.dump();
                tradeLog.add(trade);
            }
        }

        holding.code = json.optString("symbol");
        holding.name = json.optString("stockName");

        JSONArray itemsJson = json.optJSONArray("items");
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); ++i) {
                JSONObject jsonItem = (JSONObject) itemsJson.get(i);
                DailyBar bar = new DailyBar();
                bar.readJsonFull(jsonItem);
                for (int j = 0; j < tradeLog.size(); ++j) {
                    TradeRecord2 trade = tradeLog.get(j);
                    // If several trades share a date, the last one in the log decides the bar's
                    // index.
                    if (trade.date.equals(bar.date)) {
                        // An action of 0 is rewritten to -1 on the trade itself before it is
                        // copied. Bars on dates without a trade keep whatever index readJsonFull
                        // left.
                        if (trade.action == 0) {
                            trade.action = -1;
                        }
                        bar.index = trade.action;
                    }
                }
                // Inserting at index 0 reverses the item order.
                holding.bars.add(0, bar);
            }
        }
        System.out.println("#####" + holding.bars.size() + "#####" + tradeLog.size());
    }
}

/*
 * Fills quotes with app.chart.data.StockQuote objects read by readSimilar, one per element of the
 * data array.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.StockQuote;

/**
 * This StockQuote is the chart one, not the app.model.rank.StockQuote used by ProtoMessage9020, so
 * the two lists hold different types.
 */
public class ProtoMessage9002 extends BaseResponse {

    public ArrayList<StockQuote> quotes;

    public ProtoMessage9002() {
        this.quotes = new ArrayList<StockQuote>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        StockQuote stockQuote;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                stockQuote = new StockQuote();
                stockQuote.readSimilar(entry);
                quotes.add(stockQuote);
            }
        }
    }
}

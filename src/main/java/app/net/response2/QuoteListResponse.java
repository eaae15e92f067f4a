/*
 * Builds a StockQuote for each element of the data array, reading its symbol, previous close and
 * close, and keeps the quotes in server order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.StockQuote;

public class QuoteListResponse extends BaseResponse {

    public ArrayList<StockQuote> quotes;

    public QuoteListResponse() {
        quotes = new ArrayList<StockQuote>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONObject entity;
        StockQuote quote;
        JSONArray list = data.optJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entity = (JSONObject) list.get(i);
                quote = new StockQuote();
                quote.symbol = entity.optString("symbol");
                // Prices arrive as strings and default to "0" when missing. A non-numeric value
                // makes parseFloat throw, which ends the loop, and BaseResponse sets code -1.
                quote.prevClose = Float.parseFloat(entity.optString("prvClose", "0"));
                quote.close = Float.parseFloat(entity.optString("nominal", "0"));
                quotes.add(quote);
            }
        }
    }
}

/*
 * Maps each top-level key of the payload to a StockQuote, stored under the symbol the quote reads
 * from its own JSON rather than under the key.
 */
package app.net.response2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.chart.data.StockQuote;

public class QuoteResponse extends BaseResponse {

    public HashMap<String, StockQuote> symbolMap;

    public QuoteResponse() {
        this.symbolMap = new HashMap<String, StockQuote>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        Iterator<String> keys = data.keys();
        String key;
        StockQuote quote;
        JSONObject entity;
        while (keys.hasNext()) {
            key = keys.next();
            // getJSONObject throws when a value is not an object, aborting with code -1. If two
            // entries share a symbol, the one iterated later replaces the other.
            entity = data.getJSONObject(key);
            quote = new StockQuote();
            quote.readJson(entity);
            symbolMap.put(quote.symbol, quote);
        }
    }
}

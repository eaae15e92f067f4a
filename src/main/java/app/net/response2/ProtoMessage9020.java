/*
 * Builds items from the data array as app.model.rank.StockQuote objects, each filled by parseJson.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.StockQuote;

public class ProtoMessage9020 extends BaseResponse {

    public ArrayList<StockQuote> items;

    public ProtoMessage9020() {
        this.items = new ArrayList<StockQuote>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        StockQuote stockQuote;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                // This is the rank-model StockQuote, not the chart class used by ProtoMessage9002
                // and StockListResponse, which is read through other methods.
                stockQuote = new StockQuote();
                stockQuote.parseJson(entry);
                items.add(stockQuote);
            }
        }
    }
}

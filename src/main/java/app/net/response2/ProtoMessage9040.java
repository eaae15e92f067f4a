/*
 * Fills ranks with StockQuote2 objects, one per element of the data array, each read by
 * parseQuote.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.StockQuote2;

public class ProtoMessage9040 extends BaseResponse {

    public ArrayList<StockQuote2> ranks;

    public ProtoMessage9040() {
        this.ranks = new ArrayList<StockQuote2>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        StockQuote2 stockQuote2;
        if (list != null) {
            // An absent data array leaves ranks empty; entries keep array order, so any ranking
            // order is the one the reply sent.
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                stockQuote2 = new StockQuote2();
                stockQuote2.parseQuote(entry);
                ranks.add(stockQuote2);
            }
        }
    }
}

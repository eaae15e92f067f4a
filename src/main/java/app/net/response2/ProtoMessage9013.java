/*
 * Reads the data array into TradeRecord objects with parseJson, unlike ProtoMessage100203, which
 * parses the same type through parseWithFlag.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.TradeRecord;

public class ProtoMessage9013 extends BaseResponse {

    public ArrayList<TradeRecord> records;

    public ProtoMessage9013() {
        this.records = new ArrayList<TradeRecord>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        TradeRecord tradeRecord;
        if (list != null) {
            // Elements are kept in array order; one that is not a JSON object makes the cast
            // throw, and entries added before it stay in records.
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                tradeRecord = new TradeRecord();
                tradeRecord.parseJson(entry);
                records.add(tradeRecord);
            }
        }
    }
}

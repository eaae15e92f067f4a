/*
 * Reads the data array of a reply into FundSummary reports, one per element, each filled by
 * FundSummary.parseJson and kept in array order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.FundSummary;

public class FinanceResponse extends BaseResponse {

    public ArrayList<FundSummary> reports;

    public FinanceResponse() {
        this.reports = new ArrayList<FundSummary>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        FundSummary fundSummary;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Each element must be a JSON object; any other value makes the cast throw
                // ClassCastException rather than a JSONException.
                entry = (JSONObject) list.get(i);
                fundSummary = new FundSummary();
                fundSummary.parseJson(entry);
                reports.add(fundSummary);
            }
        }
    }
}

/*
 * Fills holdings with one Account per element of the reply's data array, each parsed by
 * Account.parseJson.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Account;

public class HoldingResponse extends BaseResponse {

    public ArrayList<Account> holdings;

    public HoldingResponse() {
        // The list is made once here and parseData only appends, so parsing twice into one
        // instance doubles the entries.
        this.holdings = new ArrayList<Account>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        Account account;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                account = new Account();
                account.parseJson(entry);
                holdings.add(account);
            }
        }
    }
}

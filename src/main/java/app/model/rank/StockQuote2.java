/*
 * Holds a price quote for one symbol with an attached user record, filled by parseQuote.
 */
package app.model.rank;

import org.json.JSONObject;

import app.toolkit.StringUtils;

public class StockQuote2 extends BaseModel {
    public String symbol;
    public float price;
    public float nominal;
    public float prevClose;

    public String label;
    public UserInfo user = new UserInfo();

    public StockQuote2() {
    }

    public void parseQuote(JSONObject json) {
        symbol = json.optString("symbol");
        // price and nominal must be present, or parseFloat throws NumberFormatException on the
        // empty string.
        price = Float.parseFloat(json.optString("price"));
        nominal = Float.parseFloat(json.optString("nominal"));
        // The key read is prvClose, and an empty value becomes 0.
        String prevCloseStr = json.optString("prvClose");
        prevClose = StringUtils.isEmpty(prevCloseStr) ? 0.0f : Float.valueOf(prevCloseStr);

        JSONObject userInfoJson = json.optJSONObject("userinfo");
        if (userInfoJson != null) {
            user.parseUser(userInfoJson);
        }
    }
}

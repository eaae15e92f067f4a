/*
 * Reads a cash amount and an entry id from the payload.
 */
package app.net.response2;

import org.json.JSONObject;

public class EntryResponse extends BaseResponse {

    public int cash;
    public String entryId;

    @Override
    public void parseData(JSONObject data) {
        // A missing or non-numeric cash value falls back to 100000.
        cash = data.optInt("cash", 100000);
        entryId = data.optString("entryId");
    }
}

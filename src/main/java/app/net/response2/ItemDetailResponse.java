/*
 * Fills one Robot record, built in the constructor, from the payload; a JSONException it throws
 * ends in BaseResponse's code -1.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Robot;

public class ItemDetailResponse extends BaseResponse {

    public Robot detailRecord;

    public ItemDetailResponse() {
        detailRecord = new Robot();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        detailRecord.parseJson(data);
    }
}

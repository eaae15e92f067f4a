/*
 * Parses the payload into one GameDetail via parseDetail; a JSONException from it reaches
 * BaseResponse, which sets code -1.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.GameDetail;

public class RecordResponse extends BaseResponse {

    public GameDetail gameDetail;

    public RecordResponse() {
        this.gameDetail = new GameDetail();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        gameDetail.parseDetail(data);
    }
}

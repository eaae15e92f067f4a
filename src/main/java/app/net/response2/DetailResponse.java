/*
 * Parses the payload into a single Topic created in the constructor; a JSONException from
 * Topic.parseJson is caught by BaseResponse, which sets code -1.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Topic;

/**
 * @ClassName: DetailResponse
 */

public class DetailResponse extends BaseResponse {

    public Topic detail;

    public DetailResponse() {
        detail = new Topic();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        detail.parseJson(data);
    }
}

/*
 * Parses the payload into one RaceRank object held in modelInfo, using its parseRaceRank method.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.RaceRank;

public class ModelResponse extends BaseResponse {

    public RaceRank modelInfo;

    public ModelResponse() {
        this.modelInfo = new RaceRank();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        modelInfo.parseRaceRank(data);
    }
}

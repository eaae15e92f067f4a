/*
 * Parses the payload into one GameRecord held in rankInfo via parseGame, the same parser
 * RankResponse uses for each list entry.
 */
package app.net.response2;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.GameRecord;

public class ProfileDetailResponse extends BaseResponse {

    public GameRecord rankInfo;

    public ProfileDetailResponse() {
        this.rankInfo = new GameRecord();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        rankInfo.parseGame(data);
    }
}

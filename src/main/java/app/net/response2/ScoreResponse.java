/*
 * Parses the payload into one RankStats object held in score through its parseRank method.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.RankStats;

public class ScoreResponse extends BaseResponse {

    public RankStats score;

    public ScoreResponse() {
        this.score = new RankStats();
    }

    @Override
    public void parseData(JSONObject data) {
        score.parseRank(data);
    }
}

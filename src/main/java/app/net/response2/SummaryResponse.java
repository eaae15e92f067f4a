/*
 * Parses the payload into one AbilityStats held in summary through its parseAbility method.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.AbilityStats;

public class SummaryResponse extends BaseResponse {

    public AbilityStats summary;

    public SummaryResponse() {
        this.summary = new AbilityStats();
    }

    @Override
    public void parseData(JSONObject data) {
       summary.parseAbility(data);
    }
}

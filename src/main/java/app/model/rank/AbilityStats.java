/*
 * Holds one user's ability figures together with that user's record. parseAbility fills the
 * figures from a JSON object and passes a nested userinfo object on to UserInfo.parseUser.
 */
package app.model.rank;

import org.json.JSONObject;

import app.toolkit.StringUtils;

public class AbilityStats extends BaseModel {
    public float ability;
    public float maxAbility;
    public int total;
    public int success;
    public int rankRate;
    public UserInfo user = new UserInfo();

    public AbilityStats() {
    }

    public void parseAbility(JSONObject json) {
        // A missing ability key makes optString return an empty string, and parseFloat then throws
        // NumberFormatException.
        ability = Float.parseFloat(json.optString("ability"));
        String maxAbilityStr  = json.optString("maxAbility");
        // A missing or empty maxAbility falls back to 240.
        maxAbility = StringUtils.isEmpty(maxAbilityStr) ? 240.0f : Float.parseFloat(maxAbilityStr);
        total = json.optInt("total");
        success = json.optInt("success");
        rankRate = json.optInt("rankRate");

        JSONObject userInfoJson = json.optJSONObject("userinfo");
        if (userInfoJson != null) {
            user.parseUser(userInfoJson);
        }
    }
}

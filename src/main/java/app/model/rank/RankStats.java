/*
 * Holds a user's ranking statistics (costs, gains, rank numbers for several periods and medals)
 * together with the user record, all filled by parseRank.
 */
package app.model.rank;

import org.json.JSONObject;

public class RankStats extends BaseModel {
    public float cost;
    public float weekCost;
    public float gains;
    public int lastWeekRankNo;
    public int weekRankNo;
    public int rankNo;
    public int medalRankNo;
    public int medals;
    public int times = 1;

    public UserInfo user = new UserInfo();

    public RankStats() {
    }

    public void parseRank(JSONObject json) {
        // The "0" defaults let absent amounts parse to 0, but a present empty or non-numeric value
        // still throws NumberFormatException.
        cost = Float.valueOf(json.optString("cost", "0"));
        weekCost = Float.valueOf(json.optString("weekCost", "0"));
        gains = Float.valueOf(json.optString("gains", "0"));
        lastWeekRankNo = json.optInt("lastWeekRankNo", 0);
        weekRankNo = json.optInt("weekRankNo", 0);
        rankNo = json.optInt("rankNo", 0);
        medalRankNo = json.optInt("medalRankNo", 0);  
        medals = json.optInt("medals", 0);
        // times is 1 both at construction and when the key is absent.
        times = json.optInt("times", 1);

        JSONObject userInfoJson = json.optJSONObject("userinfo");
        if (userInfoJson != null) {
            user.parseUser(userInfoJson);
        }
    }

}

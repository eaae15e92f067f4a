/*
 * Holds one ranked participant in a race: the user, rank number, totals and held positions. Each
 * held position is built from the stockRaceHoldShares array through Position.parseDetail.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceRank extends BaseModel {
    public UserInfo user = new UserInfo();
    public String rankNo;
    public float totalRate;
    public int totalCash;
    public int totalMarketValue;
    public int totalGains;

    public ArrayList<Position> holdings = new ArrayList<Position>();

    public RaceRank() { }

    public void parseRaceRank(JSONObject json) throws JSONException {
        json.optString("entryId");
        rankNo = json.optString("rankNo");
        // totalRate must be present, since an empty string makes Float.valueOf throw
        // NumberFormatException.
        totalRate = Float.valueOf(json.optString("totalRate"));
        totalCash = json.optInt("totalCash");
        // The key is read exactly as totalMarkeValue, and a missing key gives 0.
        totalMarketValue = json.optInt("totalMarkeValue");
        totalGains = json.optInt("totalGains");

        JSONObject userJson = json.optJSONObject("userinfo");
        if (userJson != null) {
            user.parseUser(userJson);
        }

        JSONArray jsonArr = json.optJSONArray("stockRaceHoldShares");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); ++i) {
                // Each element must be a JSON object, or the cast throws ClassCastException.
                JSONObject jsonItem = (JSONObject) jsonArr.get(i);
                Position position = new Position();
                position.parseDetail(jsonItem);
                // Positions are appended, so parsing into the same object twice accumulates them.
                holdings.add(position);
            }
        }
    }
}

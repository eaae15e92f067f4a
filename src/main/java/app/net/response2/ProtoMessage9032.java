/*
 * Parses a paged reply into AbilityStats entries: pageInfo is handed to parsePageInfo, then each
 * element of list is parsed by parseAbility.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.AbilityStats;

public class ProtoMessage9032 extends BaseResponse {

    public ArrayList<AbilityStats> list;

    public ProtoMessage9032() {
        this.list = new ArrayList<AbilityStats>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        parsePageInfo(data.optJSONObject("pageInfo"));
        // The local array and the field this.list are distinct; items are read from the list key
        // and appended in order, none when it is missing.
        JSONArray array = data.optJSONArray("list");
        JSONObject entry;
        AbilityStats abilityStats;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                entry = (JSONObject) array.get(i);
                abilityStats = new AbilityStats();
                abilityStats.parseAbility(entry);
                this.list.add(abilityStats);
            }
        }
    }
}

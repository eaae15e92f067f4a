/*
 * Parses the data array into RaceEntry prizes, one per element through parseRace, in array order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.RaceEntry;

public class ProtoMessage100204 extends BaseResponse {

    public ArrayList<RaceEntry> prizes;

    public ProtoMessage100204() {
        this.prizes = new ArrayList<RaceEntry>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        RaceEntry raceEntry;
        if (list != null) {
            // The index stays within list.length(), so get raises no JSONException here; an
            // element that is not an object fails at the cast.
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                raceEntry = new RaceEntry();
                raceEntry.parseRace(entry);
                prizes.add(raceEntry);
            }
        }
    }
}

/*
 * Turns the data array into Morphology items, each filled by Morphology.parseJson and appended in
 * array order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Morphology;

public class ProtoMessage9080 extends BaseResponse {

    public ArrayList<Morphology> items;

    public ProtoMessage9080() {
        this.items = new ArrayList<Morphology>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        Morphology morphology;
        // The null check covers a missing or non-array data value, leaving items empty rather than
        // throwing.
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                morphology = new Morphology();
                morphology.parseJson(entry);
                items.add(morphology);
            }
        }
    }
}

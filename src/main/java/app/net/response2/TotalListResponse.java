/*
 * Parses the data array into Subject objects and sums their totalStages into totalAmount.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Subject;

public class TotalListResponse extends BaseResponse {

    public int totalAmount = 0;
    public ArrayList<Subject> totalList;

    public TotalListResponse() {
        totalList = new ArrayList<Subject>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = (JSONObject) list.get(i);
                Subject topic = new Subject();
                topic.parseJson(entry);
                // Running total: stages of 3, 5 and 2 give 3, 8 and 10. It starts from 0 only once
                // per instance, so a second parse on the same object keeps adding.
                totalAmount += topic.totalStages;
                System.out.println("------------" + totalAmount);
                totalList.add(topic);
            }
        }
    }
}

/*
 * Collects coupons from a reply: each object in the data array becomes a Gift filled by
 * parseCoupon, appended in array order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Gift;

public class ProtoMessage10004 extends BaseResponse {

    public ArrayList<Gift> coupons;

    public ProtoMessage10004() {
        this.coupons = new ArrayList<Gift>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        Gift gift;
        // No data array means no coupons; an element that is not a JSON object makes the cast
        // throw.
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                gift = new Gift();
                gift.parseCoupon(entry);
                coupons.add(gift);
            }
        }
    }
}

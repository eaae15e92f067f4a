/*
 * Turns the data array of a reply into Banner objects, each filled by Banner.parseJson and
 * appended to banners in array order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Banner;

public class BannerResponse extends BaseResponse {

    public ArrayList<Banner> banners;

    public BannerResponse() {
        this.banners = new ArrayList<Banner>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // optJSONArray gives null when data is absent or is not an array, so banners then stays
        // empty instead of the parse failing.
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        Banner banner;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                banner = new Banner();
                banner.parseJson(entry);
                banners.add(banner);
            }
        }
    }
}

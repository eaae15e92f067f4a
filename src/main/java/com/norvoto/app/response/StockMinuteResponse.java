/*
 * Parses the data array into minute entries whose volume is recomputed as the change in share from
 * the previous entry.
 */
package com.norvoto.app.response;

import com.norvoto.app.stock.elements.MinuteElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockMinuteResponse extends JsonResponse {
    public ArrayList<MinuteElement> dataArr = new ArrayList<MinuteElement>();
    private MinuteElement el;

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        JSONArray data = rootObj.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = (JSONObject) data.get(i);
                el = new MinuteElement();
                el.parseJson(item);
                // The first entry keeps its parsed volume; later ones use the difference, e.g.
                // shares 100 then 160 give volume 60. Index i - 1 is the previous entry because
                // each iteration adds exactly one.
                if (i > 0) {
                    MinuteElement lastEl = dataArr.get(i - 1);
                    el.volume = el.share - lastEl.share;
                }
                dataArr.add(el);
            }
        }
    }

}

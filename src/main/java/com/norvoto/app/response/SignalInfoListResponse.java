/*
 * Builds a map from stock symbol to a StockElement that carries only a signal flag and a signal
 * time, taken from each value of the top-level JSON object.
 */
package com.norvoto.app.response;

import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.stock.elements.StockElement;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SignalInfoListResponse extends JsonResponse {
    public HashMap<String, StockElement> dataMap = new HashMap<String, StockElement>();

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        // Top-level keys are only used to fetch the entries; the map is keyed by each entry's
        // symbol, so a repeated symbol keeps the last entry iterated.
        Iterator<String> iter = rootObj.keys();
        while (iter.hasNext()) {
            String index = iter.next();
            JSONObject item = rootObj.getJSONObject(index);
            StockElement el = new StockElement();

            String symbol = item.optString("symbol");
            String flag = item.optString("flag");
            if (StringTools.isNull(flag)) {
                el.ms1 = 0.0f;
            } else {
                el.ms1 = Float.parseFloat(flag);
            }

            // firstDate is parsed only when the flag is nonzero, and then a missing or non-numeric
            // firstDate throws NumberFormatException.
            if (el.ms1 != 0.0f) {
                el.signalTime = Long.parseLong(item.optString("firstDate"));
            } else {
                el.signalTime = 0;
            }
            dataMap.put(symbol, el);
        }
    }
}

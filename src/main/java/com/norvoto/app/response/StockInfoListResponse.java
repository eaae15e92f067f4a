/*
 * Turns each value of the top-level JSON object into a StockElement and maps it by the stockcode
 * that element parsed, ignoring the JSON keys themselves.
 */
package com.norvoto.app.response;

import com.norvoto.app.stock.elements.StockElement;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class StockInfoListResponse extends JsonResponse {

    public HashMap<String, StockElement> dataMap = new HashMap<String, StockElement>();

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        Iterator<String> iter = rootObj.keys();
        while (iter.hasNext()) {
            String index = iter.next();
            JSONObject item = rootObj.getJSONObject(index);
            StockElement el = new StockElement();
            el.parseJson(item);
            // Two entries with the same stockcode leave only the one iterated later.
            dataMap.put(el.stockcode, el);
        }
    }
}

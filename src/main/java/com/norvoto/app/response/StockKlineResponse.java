/*
 * Builds two StockHisObject holders with the same code and the same kline entries, taken from the
 * data array and tagged with the request task's tag.
 */
package com.norvoto.app.response;

import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockKlineResponse extends JsonResponse {

    public StockHisObject stock = new StockHisObject();
    public StockHisObject stock2 = new StockHisObject();

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        JSONArray items = rootObj.optJSONArray("data");
        stock.code = (String)task.getTag();
        stock2.code = (String)task.getTag();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = (JSONObject) items.get(i);
                TicketElement el = new TicketElement();
                el.parseJsonOfIntelligence(item);
                // For these two codes the parsed volume is multiplied by 100 before the entry is
                // stored.
                if (stock.code.equals("sh000001") || stock.code.equals("sh000016") ) {
                    el.volume = el.volume * 100;
                }
                // Inserting at index 0 reverses the array order, so the last data entry ends up
                // first; both lists hold the same TicketElement instances.
                stock.tickets.add(0, el);
                stock2.tickets.add(0, el);
            }
        }
    }

}

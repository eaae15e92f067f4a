/*
 * Builds a stock price history from a symbol and its tickets array. Each ticket is parsed by
 * TicketElement.parseJsonOfIntelligence.
 */
package com.norvoto.app.elements;

import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseMapElement extends BaseElement {

    public StockHisObject stock;

    public CourseMapElement()
    {
        stock = new StockHisObject();
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        // The code must be set before the loop because the volume check below reads it.
        stock.code = jsonObject.optString("symbol");

        JSONArray array = jsonObject.optJSONArray("tickets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObjects = (JSONObject) array.get(i);
                TicketElement tickectEl = new TicketElement();
                tickectEl.parseJsonOfIntelligence(jsonObjects);

                // For the codes sh000001 and sh000016, each ticket's volume is multiplied by 100.
                if(stock.code.equals("sh000001")||stock.code.equals("sh000016")){
                    tickectEl.volume = tickectEl.volume*100;
                }

                // Inserting at index 0 reverses the JSON order: tickets A, B, C end up stored as
                // C, B, A.
                stock.tickets.add(0, tickectEl);
            }
        }
    }
}

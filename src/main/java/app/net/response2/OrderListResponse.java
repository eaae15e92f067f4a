/*
 * Turns the data array into TradeOrder objects collected in orders.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.TradeOrder;

public class OrderListResponse extends BaseResponse {

    public ArrayList<TradeOrder> orders;

    public OrderListResponse() {
        orders = new ArrayList<TradeOrder>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        TradeOrder order;
        JSONArray list = data.optJSONArray("data");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = (JSONObject) list.get(i);
                order = new TradeOrder();
                order.parseJson(entry);
                // Type-0 orders go to the front and all others to the back, so type-0 orders
                // appear in reverse arrival order ahead of the rest. For example, orders A, B, C,
                // D with types 1, 0, 2, 0 end up as D, B, A, C.
                if (order.type == 0) {
                    orders.add(0, order);
                } else {
                    orders.add(order);
                }
            }
        }
    }
}

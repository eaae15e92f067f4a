/*
 * Reads the data array into RateProduct objects, each filled by parseProduct and kept in the order
 * the array gives.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.RateProduct;

public class ProtoMessage100100 extends BaseResponse {

    public ArrayList<RateProduct> products;

    public ProtoMessage100100() {
        this.products = new ArrayList<RateProduct>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        RateProduct rateProduct;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                // A fresh RateProduct per element keeps entries independent; reusing one object
                // would leave every slot of products pointing at the last parsed item.
                rateProduct = new RateProduct();
                rateProduct.parseProduct(entry);
                products.add(rateProduct);
            }
        }
    }
}

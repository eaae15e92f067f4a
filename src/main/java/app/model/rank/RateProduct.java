/*
 * Holds a product's name, symbol, rate and days parsed from JSON. rate is required, because an
 * absent key leaves an empty string that Float.valueOf rejects.
 */
package app.model.rank;

import org.json.JSONObject;

public class RateProduct extends BaseModel {
    public String name;
    public String symbol;
    public float rate;
    public int days = 0;
    public float unusedCost;
    public float unusedGain;

    public RateProduct() { }

    public void parseProduct(JSONObject json) {
        name = json.optString("name");
        symbol = json.optString("symbol");
        rate = Float.valueOf(json.optString("rate"));
        days = json.optInt("days");
    }
}

/*
 * Parses one stock holding from JSON.
 */
package app.model.rank;

import org.json.JSONObject;

public class Holding extends BaseModel {
	public String symbol;
	public String name;
	public float price;
	public int shares;
	/* 锁仓数量 */
	public int locks;
	public String lockDate;
	public String created;
	public double nominal;
	public float marketValue;
	public float totalGains;
	public float todayGains;

	/**
	 * price, marketValue, totalGains and todayGains throw NumberFormatException when missing.
	 * shares and locks default to 0, and nominal defaults to NaN. name is never set here.
	 */
	public void parseJson(JSONObject json) {
		symbol = json.optString("symbol");
		price = Float.parseFloat(json.optString("price"));
		shares = json.optInt("shares");
		locks = json.optInt("locks");
		lockDate = json.optString("lockDate");
		created = json.optString("created");
		nominal = json.optDouble("nominal");
		marketValue = Float.parseFloat(json.optString("marketValue"));
		totalGains = Float.parseFloat(json.optString("totalGains"));
		todayGains = Float.parseFloat(json.optString("todayGains"));
	}
}

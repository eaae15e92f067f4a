/*
 * Parses a trade history entry from either of two JSON shapes. Both copy created into created and
 * tradeTime. Both leave any price field whose value is empty at its previous value, which is 0 on
 * a new object.
 */
package app.model.rank;

import app.toolkit.StringUtils;

import org.json.JSONObject;

/** 历史交易记录 */
public class TradeRecord extends BaseModel {
	public String type;
	public String tradeTime;
	public String created;
	public String symbol;
	public String shares;
	public String symbolName;
	/** 成本价 */
	public float buyPrice;
	/** 交易价格 */
	public float price;
	/** 交易/市值 */
	public float balance;

	/**
	 * balance is taken straight from the balance key; tradePrice is read but not kept, and
	 * symbolName is not set.
	 */
	public void parseJson(JSONObject json) {
		type = json.optString("type");
        json.optDouble("tradePrice");
		symbol = json.optString("symbol");

		String buyPriceStr = json.optString("buyPrice");
		if (!StringUtils.isEmpty(buyPriceStr))
			buyPrice = Float.parseFloat(buyPriceStr);

		String priceStr = json.optString("price");
		if (!StringUtils.isEmpty(priceStr))
			price = Float.parseFloat(priceStr);

		shares = json.optString("shares");
		created = json.optString("created");
		tradeTime = json.optString("created");
		String balanceStr = json.optString("balance");
		if (!StringUtils.isEmpty(balanceStr))
			balance = Float.parseFloat(balanceStr);

	}

	public void parseWithFlag(JSONObject json) {
		// In this shape, type comes from flag and shares from quality.
		type = json.optString("flag");
		symbol = json.optString("symbol");
		symbolName = json.optString("symbolName");

		String buyPriceStr = json.optString("buyPrice");
		if (!StringUtils.isEmpty(buyPriceStr))
			buyPrice = Float.parseFloat(buyPriceStr);

		String priceStr = json.optString("price");
		if (!StringUtils.isEmpty(priceStr))
			price = Float.parseFloat(priceStr);

		shares = json.optString("quality");
		created = json.optString("created");
		tradeTime = json.optString("created");
		// balance is derived after price is set: a quality of "200" and a price of 10.5 give 2100,
		// and an empty quality leaves balance unchanged.
		if (!StringUtils.isEmpty(shares))
			balance = Float.parseFloat(shares) * price;
	}
}

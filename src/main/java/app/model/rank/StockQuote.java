/*
 * Parses a real-time quote for one stock from JSON and turns its rate fields into percentages.
 */
package app.model.rank;

import app.toolkit.StringUtils;

import org.json.JSONObject;

/**
 * 股票实时行情信息
 * */
public class StockQuote extends BaseModel {
	public String stockName;
	public String symbol;
	/** 可以转换为时间格式 */
	public String marketDay;
	/** 昨日收盘价 */
	public float prvClose;
	/** 买入价格 */
	public float buyPrice;
	/** 卖出价格 */
	public float sellPrice;
	/** 涨跌幅 */
	public float nominal;
	/** 盈利率（百分比） */
	public float earning;
	/** 上市首日 */
	public String date;
	public String tag;
	/** 打新年收益 */
	public float annualEarnings;

	public void parseJson(JSONObject json) {
		stockName = json.optString("stockName");
		symbol = json.optString("symbol");
		marketDay = json.optString("marketDay");
		// A missing buyPrice or sellPrice becomes NaN through optDouble.
		buyPrice = (float) json.optDouble("buyPrice");
		sellPrice = (float) json.optDouble("sellPrice");

		String nominalStr = json.optString("nominal");
		// An empty nominal or prvClose becomes 0 instead of throwing.
		if (StringUtils.isEmpty(nominalStr))
			nominal = 0f;
		else
			nominal = Float.valueOf(nominalStr);

		// Scales a fraction to a percent: 0.125 becomes 12.5, and a missing value stays NaN.
		// annualEarnings below is scaled the same way.
		earning = (float) json.optDouble("earning") * 100f;

		String prvCloseStr = json.optString("prvClose");
		if (StringUtils.isEmpty(prvCloseStr))
			prvClose = 0f;
		else
			prvClose = Float.valueOf(prvCloseStr);

		date = json.optString("date");

		annualEarnings = (float) json.optDouble("annualEarnings") * 100f;
	}
}

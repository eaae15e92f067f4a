/*
 * Parses an account's fund summary from JSON and derives its return rate.
 */
package app.model.rank;

import org.json.JSONObject;

/**
 * @category 账户净值（资金汇总）信息
 * */
public class FundSummary extends BaseModel {
	/** 起始资金 */
	public float startFunds;
	/** 总资金 */
	public float totalFund;
	/** 创建日期 */
	public String created;
	/** 收益率（总体盈亏） */
	public float returnRate;
	/** 开盘价 */
	public float open;
	/** 收盘价 */
	public float close;

	public void parseJson(JSONObject json) {
		startFunds = Float.parseFloat(json.optString("startFunds"));
		totalFund = Float.parseFloat(json.optString("totalFund"));
		created = json.optString("created");
		// Percent change from startFunds to totalFund: a start of 100000 and a total of 112000
		// give (112000 - 100000) / 100000 * 100 = 12. A startFunds of 0 yields Infinity or NaN.
		returnRate = (totalFund - startFunds) / startFunds * 100f;
		open = Float.parseFloat(json.optString("open"));
		close = Float.parseFloat(json.optString("close"));
	}
}

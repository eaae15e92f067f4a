/*
 * Holds a stock's financial indicator figures as raw strings copied from a JSON object, with no
 * number parsing.
 */
package app.model.rank;

import org.json.JSONObject;

/**
 * @category 财务指标(F10指标)
 * */
public class FinancialIndicators extends BaseModel {
	/* 总股本 */
	public String totals;
	/* 总资产 */
	public String totalAssets;
	/* 流动资产 */
	public String liquidAssets;
	/* 固定资产 */
	public String fixedAssets;
	/* 流通股本 */
	public String outstanding;
	/* 市盈率 */
	public String pe;
	/* 市净率 */
	public String pb;
	/* 每股收益 */
	public String esp;
	/* 每股净资产 */
	public String bvps;
	/* 公积金 */
	public String reserved;
	/* 每股公积金 */
	public String reservedPerShare;
	/* 销售毛利率 */
	public String gpr;
	/* 销售净利率 */
	public String npr;
	/* 每股主营收入 */
	public String rev;
	/* 主营利润 */
	public String profit;
	/* 每股未分配利润 */
	public String perundp;
	/* 未分配利润 */
	public String undp;
	/* 行业 */
	public String industry;
	/* 地区 */
	public String area;
	/* 上市时间 */
	public String timeToMarket;
	/* 股东人数 */
	public String holders;

	/**
	 * Every field comes from optString, so a missing key leaves an empty string rather than null.
	 * No value is checked or converted, and callers that need numbers must parse them. stockCode
	 * and stockName are read but not kept, so the object does not record which stock it describes.
	 */
	public void parseJson(JSONObject json) {
		json.optString("stockCode");
		json.optString("stockName");
		totals = json.optString("totals");
		totalAssets = json.optString("totalAssets");
		liquidAssets = json.optString("liquidAssets");
		fixedAssets = json.optString("fixedAssets");
		outstanding = json.optString("outstanding");
		pe = json.optString("pe");
		pb = json.optString("pb");
		esp = json.optString("esp");
		bvps = json.optString("bvps");
		reserved = json.optString("reserved");
		reservedPerShare = json.optString("reservedPerShare");
		gpr = json.optString("gpr");
		npr = json.optString("npr");
		rev = json.optString("rev");
		profit = json.optString("profit");
		perundp = json.optString("perundp");
		undp = json.optString("undp");
		industry = json.optString("industry");
		area = json.optString("area");
		timeToMarket = json.optString("timeToMarket");
		holders = json.optString("holders");
	}
}

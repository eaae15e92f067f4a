/*
 * Parses a simulated robot account: its identity and text fields, its fund and profit figures, and
 * the holdings under logs as RobotPositionElement entries. It then derives monthly and yearly
 * return percentages from the current balance. Numbers read with optDouble become NaN when absent.
 * The start and current funds are stored as strings built from those doubles, so a missing funds
 * key stores "NaN", which parses back to NaN in the derived rates.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobotInfoElement extends BaseElement {

	public String               mRobotId;
	/**
	 * Initialised to -1; parseJson never assigns it.
	 */
	public int                  numId = -1;
	public String               mRobotIcon;
	public String               mRobotName;
	public String               mRobotDesc;
	public String mRobotMarketType = "";	
	/**
	 * 模拟账户的起始资产
	 */
	public String               mRobotStartBalance;
	/**
	 * Month and year baselines, read from amountOfMonth and amountOfYear, against which parseJson
	 * measures mRobotRangeMonth and mRobotRangeYear.
	 */
	public double mRobotStartBalanceMonth;
	public double mRobotStartBalanceYear;

	/**
	 * 模拟账户当前的资产
	 */
	public String               mRobotBalance = "0";
	/**
	 * 模拟账户总资产
	 */
	public double               mRobotTotalBalance;
	/**
     * 模拟账户持仓市值
     */
    public double               mRobotMarketValue;
    
    /**
     * Subtracted from cash plus market value when parseJson derives the balance for the monthly
     * and yearly rates.
     */
    public double               mRobotSellMarketValue;

	/** 模拟账号总收益 */
	public double               mRobotProfitLoss;
	/**
	 * 模拟账户总收益率
	 */
	public double               mRobotProfitLossRate;

	/**
	 * Parsed holdings are appended, so a second parseJson on the same instance adds to the earlier
	 * list.
	 */
	public ArrayList<RobotPositionElement> holdingStock = new ArrayList<RobotPositionElement>();

	public String               mRobotHoldingDate;
	public String               mRobotTradeCount;
	public double               mRobotProfitAll;
	public double               mRobotProfitToday;
	
	public String               mRobotType;
	public int                  mRobotStockType;
	/** 推荐行业id */
	public String               mRobotIndustryId = "";
	/** 风险值 */
	public int                  mRobotRisk;
	// 参考指数代码
	public String               mRobotReferenceCode = "";
	/** 月涨幅收益率 */
	public double               mRobotRangeMonth;
	/** 年涨幅收益率 */
	public double               mRobotRangeYear;
	/** 日涨跌 */
	public double               mRobotRangeDay;

	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		mRobotId = jsonObject.optString("robotId");
		mRobotIcon = jsonObject.optString("avatar");
		mRobotName = jsonObject.optString("name");
		mRobotDesc = jsonObject.optString("remark");
		mRobotMarketType = jsonObject.optString("marketType");
		mRobotStartBalance = String.valueOf(jsonObject.optDouble("startFunds"));
		mRobotStartBalanceMonth= jsonObject.optDouble("amountOfMonth");
		mRobotStartBalanceYear= jsonObject.optDouble("amountOfYear");
		mRobotBalance = String.valueOf(jsonObject.optDouble("funds"));
		mRobotTotalBalance = jsonObject.optDouble("totalBalance");
		mRobotMarketValue = jsonObject.optDouble("marketValue");
		mRobotSellMarketValue = jsonObject.optDouble("sellMarketValue");
		mRobotProfitLoss = jsonObject.optDouble("totalProfit");
		mRobotProfitLossRate = jsonObject.optDouble("totalProfitRate");
		mRobotHoldingDate = jsonObject.optString("created");
		mRobotTradeCount = jsonObject.optString("tradeCount");
		mRobotProfitAll = jsonObject.optDouble("totalGains");
		mRobotProfitToday = jsonObject.optDouble("todayGains");
		mRobotStockType = jsonObject.optInt("stockType");
		mRobotIndustryId = jsonObject.optString("industryId");
		mRobotRisk = jsonObject.optInt("risk");
		mRobotReferenceCode = jsonObject.optString("consult");
		// An empty consult value is replaced by a fixed default reference code.
		if(StringTools.isNull(mRobotReferenceCode)){
			mRobotReferenceCode = "sz399300";
		}
		// 解析持仓信息
		JSONArray stockArr = jsonObject.optJSONArray("logs");
		if (stockArr != null) {
			for (int index = 0; index < stockArr.length(); index++) {
				// Each logs element must be a JSON object, or the cast throws.
				JSONObject stockObject = (JSONObject) stockArr.get(index);
				RobotPositionElement RobotPositionElement = new RobotPositionElement();
				RobotPositionElement.parseJson(stockObject);
				holdingStock.add(RobotPositionElement);
			}
		}
		mRobotRangeDay = jsonObject.optDouble("todayRate");
		// The balance is cash plus holdings minus sellMarketValue, for example 5000 + 6000 - 1000
		// = 10000. With a month baseline of 8000, the monthly rate is (10000 - 8000) * 100 / 8000
		// = 25.
		double balance =Double.parseDouble(mRobotBalance) + mRobotMarketValue - mRobotSellMarketValue;
		mRobotRangeMonth =  (balance - mRobotStartBalanceMonth)*100/mRobotStartBalanceMonth;
		balance = Double.parseDouble(mRobotBalance) + mRobotMarketValue - mRobotSellMarketValue;
		// The same formula runs against the yearly baseline; a baseline of 0 makes the double
		// division give Infinity or NaN rather than throw.
		mRobotRangeYear =  (balance - mRobotStartBalanceYear)*100/mRobotStartBalanceYear;
		}

}

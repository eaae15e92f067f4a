/*
 * Holds one trade record that can be filled in two ways. parseJson reads the history format.
 * parseMatchJson reads the matched-trade format, which uses flag, quality and symbolName instead
 * of type, shares and tradePrice. Prices and the balance are assigned only when their text is
 * non-empty; otherwise they keep their previous values, which are 0 on a new instance.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class RobotHistoryElement extends BaseElement {

	public String mHistoryStockCode;
	public String mHistoryStockName;
	public String mHistoryTradeType;
	public String mHistoryTradeDate;       // 历史交易日期
	public String mHistoryTradeNumber;     // 交易数量
	public float  mHistoryTradeBalance;	   // 交易总额
	public double mHistoryTradePrice;
	
	public float  mHistorySellPrice;
	public float  mHistoryBuyPrice;
	public String mHistoryBuyDate;
	
	@Override
	public void parseJson(JSONObject jsonObject) {
		// 交易类型
		mHistoryTradeType = jsonObject.optString("type");
		// The raw tradePrice is divided by 100, so 1250 becomes 12.5; a missing key gives NaN.
		mHistoryTradePrice = jsonObject.optDouble("tradePrice") / 100;
		mHistoryStockCode = jsonObject.optString("symbol");

		String tmp = jsonObject.optString("buyPrice");
		if (!StringTools.isNull(tmp)) {
			mHistoryBuyPrice = Float.parseFloat(tmp);
		}
		tmp = jsonObject.optString("price");
		if (!StringTools.isNull(tmp)) {
			mHistorySellPrice = Float.parseFloat(tmp);
		}
		
		mHistoryTradeNumber = jsonObject.optString("shares");
		mHistoryTradeDate = jsonObject.optString("created");
		mHistoryBuyDate = jsonObject.optString("buyDate");
		tmp = jsonObject.optString("balance");
		if (!StringTools.isNull(tmp)) {
			mHistoryTradeBalance = Float.parseFloat(tmp);
		}
	}
	
	/**
	 * 解析撮合交易返回的结果
	 * @param jsonObject
	 */
	public void parseMatchJson(JSONObject jsonObject) {
		mHistoryTradeType = jsonObject.optString("flag");
		mHistoryStockCode = jsonObject.optString("symbol");
		mHistoryStockName = jsonObject.optString("symbolName");
		String tmp = jsonObject.optString("buyPrice");
		if (!StringTools.isNull(tmp)) {
			mHistoryBuyPrice = Float.parseFloat(tmp);
		}
		
		tmp = jsonObject.optString("price");
		if (!StringTools.isNull(tmp)) {
			mHistorySellPrice = Float.parseFloat(tmp);
		}
		mHistoryTradeNumber = jsonObject.optString("quality");
		mHistoryTradeDate = jsonObject.optString("created");
		// Both dates are taken from created, because this format reads no buyDate key.
		mHistoryBuyDate   = jsonObject.optString("created");
		
		if (!StringTools.isNull(mHistoryTradeNumber)) {
			// mHistorySellPrice must be set before this line: a quality of "200" at a price of
			// 10.5 gives a balance of 2100.
			mHistoryTradeBalance = Float.parseFloat(mHistoryTradeNumber) * mHistorySellPrice;
		}
	}
}

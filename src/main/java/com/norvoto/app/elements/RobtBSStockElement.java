/*
 * Parses a buy or sell signal: the stock code, a trade time turned into text by
 * DateUtil.getDateTimeInMillis, and the type and state codes.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class RobtBSStockElement extends BaseElement {

	public String stockCode;				// 股票代码
	public String stockName;				// 股票名称
	public String tradeDate;				// 交易日期
	public float  price;					// 交易价格
	public int      type = -1;						// 交易类型
	public int state = -1;						     // 状态
	

	@Override
	public void parseJson(JSONObject jsonObject) {
		stockCode = jsonObject.optString("symbol");
		String rdate = jsonObject.optString("tradeDate");
		if (!StringTools.isNull(rdate)) {
			tradeDate = DateUtil.getDateTimeInMillis(Long.valueOf(rdate));
		}
		
		// Passing -1 as the default keeps the sentinel from the field initialisers when type or
		// state is absent.
		type      = jsonObject.optInt("type", -1);
		state     = jsonObject.optInt("state", -1);
	}

}

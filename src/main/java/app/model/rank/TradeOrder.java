/*
 * Parses an order's symbol, trade date, type and state from JSON.
 */
package app.model.rank;

import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import org.json.JSONObject;

/**
 * 约定单
 * */
public class TradeOrder extends BaseModel {
	public String symbol;
	public String code;
	/**
	 * 日期
	 */
	public String date;
	/**
	 * 类型
	 */
	public int type = -1;
	/**
	 * 状态
	 */
	public int state = -1;

	public void parseJson(JSONObject json) {
		symbol = json.optString("symbol");
		String date_Str = json.optString("tradeDate");
		// date stays null when tradeDate is empty; otherwise tradeDate must parse as a long, which
		// DateUtils.formatMonthDay then formats.
		if (!StringUtils.isEmpty(date_Str))
			date = DateUtils.formatMonthDay(Long.valueOf(date_Str));
		// type and state default to -1 when absent; code is never set here.
		type = json.optInt("type", -1);
		state = json.optInt("state", -1);
	}
}

/*
 * Holds one candle (open, high, low, close, volume, amount) plus indicator fields that no code
 * here sets. Three parsers fill it from different sources. parseJson reads quote JSON.
 * parseJsonOfIntelligence reads signal JSON and rounds each value to two decimals through
 * fexFloat. parseBody reads a binary record of seven 4-byte values. Both JSON parsers divide
 * volume by 100, while parseBody keeps volume as read.
 */
package com.norvoto.app.stock.elements;

import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.elements.BaseElement;
import com.norvoto.app.util.StreamWriter;

import java.math.BigDecimal;

import org.json.JSONObject;

public class TicketElement extends BaseElement {
	public String date;
	public long dateLong;

	public int bs = 0;// 交易标识
	public float close;// 收盘价

	public float ms1;
	public long signalTime;
	public float open;
	public float high;
	public float low;
	public float volume;// 量
	public float amount;// 金额

	public float MDI, PDI, ADX, DX;// 动向指数
	public float MA5, MA10, MA20, MA30, M_Boll, U_Boll, L_Boll, judgeMA10;// 移动均线
	public float Kn, Jn, Dn;// KDJ
	public float DIF, DEA, MACD;// MACD
	public float RSI1, RSI2, RSI3;// RSI
	public float SAR;
	public int flag;
	public boolean drawYellow = false;// false：均线划分粉色或者绿色小区域；true：划分黑色或者橙色小区域

	public void parseJson(JSONObject item) throws Exception {
		date = item.optString("date", "");

		close = Float.parseFloat(item.optString("nominal", "0"));
		open = Float.parseFloat(item.optString("open", "0"));
		high = Float.parseFloat(item.optString("high", "0"));
		low = Float.parseFloat(item.optString("low", "0"));
		volume = Float.parseFloat(item.optString("share", "0")) / 100;
		amount = Float.parseFloat(item.optString("turnover", "0"));
	}

	/**
	 * 解析智多星报文
	 */
	public void parseJsonOfIntelligence(JSONObject item) throws Exception {
		// A missing date yields the empty default, and Long.valueOf("") throws
		// NumberFormatException.
		dateLong = Long.valueOf(item.optString("date", ""));
		date = DateUtil.getDateTimeInMillis1(dateLong);
		close = fexFloat(Float.parseFloat(item.optString("close", "0")), 2);
		open = fexFloat(Float.parseFloat(item.optString("open", "0")), 2);
		high = fexFloat(Float.parseFloat(item.optString("high", "0")), 2);
		low = fexFloat(Float.parseFloat(item.optString("low", "0")), 2);
		volume = fexFloat(Float.parseFloat(item.optString("volume", "0")) / 100, 2);// 报文成交量的单位是股
		amount = fexFloat(Float.parseFloat(item.optString("amount", "0")), 2);
		ms1 = Float.parseFloat(item.optString("ms1", "0"));
	}

	private float fexFloat(float value, int scale) {
		// new BigDecimal(float) takes the exact binary value, so HALF_UP works on that value:
		// 1.005f is stored just below 1.005 and rounds to 1.0, not 1.01.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/***
	 * *** 1日期 int32 4 2开盘价格 float32 4 3最高价格 float32 4 4最低价格 float32 4 5收盘价格
	 * float32 4 6成交量 float32 4 7成交额 float32 4
	 */
	public void parseBody(byte[] body, int postion) {
		// offset grows by 4 bytes per field from postion, so one record spans 28 bytes: date, then
		// open, high, low, close, volume and amount.
		int offset = 0;
		date = "" + StreamWriter.readInt(body, offset + postion);
		offset += 4;
		open = StreamWriter.readFloat32(body, offset + postion);
		offset += 4;
		high = StreamWriter.readFloat32(body, offset + postion);
		offset += 4;
		low = StreamWriter.readFloat32(body, offset + postion);
		offset += 4;
		close = StreamWriter.readFloat32(body, offset + postion);
		offset += 4;
		volume = StreamWriter.readFloat32(body, offset + postion);
		offset += 4;
		amount = StreamWriter.readFloat32(body, offset + postion);
	}

	@Override
	public String toString() {
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("date=[" + date + "]\t");
		sbBuilder.append("open =[" + open + "]\t");
		sbBuilder.append("high =[" + high + "]\t");
		sbBuilder.append("low =[" + low + "]\t");
		sbBuilder.append("close =[" + close + "]\t");
		sbBuilder.append("share =[" + volume + "]\t");
		sbBuilder.append("\n");
		sbBuilder.append("turnover =[" + amount + "]");
		sbBuilder.append("\n");
		return sbBuilder.toString();
	}
}

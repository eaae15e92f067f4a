/*
 * Holds one instrument's market data. The caller picks a parser to match the payload: parseJson
 * for a live quote with order-book depth, parseRecommendJson for a daily bar, parseQuotationJson
 * and parseStockJson for lighter listings, and parseBody for a fixed binary record. Each parser
 * sets only its own fields, so an instance reused across parsers keeps earlier values elsewhere.
 * parseJson and parseBody print the record through toString after loading.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.utils.StreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketElement extends BaseElement {

	public String serial;
	public String letter;
	public String code;
	public String market;
	public String name;

	/**
	 * Set only by parseRecommendJson, from the "ms1" key.
	 */
	public float ms1 = 0;
	
	//行情
	public float close = 0.0f;
	public float open;
	public float high;
	public float low;
	/**
	 * Volume; the JSON parsers divide the raw value by 100, so "12345" becomes 123.45, while
	 * parseBody stores the binary value unscaled.
	 */
	public float share;
	public float turnover;
	public float prvClose;
	public float gain;
	public float fRange;
	public boolean isChange = false;
	public int flag;
	/**
	 * Five depth levels per side; parseJson copies entries by position, and slots not covered by
	 * the incoming array keep their previous values.
	 */
	public double[] buyPrice = new double[5];
	public double[] buyVolume = new double[5];
	public double[] sellPrice = new double[5];
	public double[] sellVolume = new double[5];
	public String increase;
	
	//分时
	public String date;
	public String time;
	
	//日线
	public float MA10, MA20, MA30;// 移动平均值
	public float U_Boll, L_Boll, M_Boll;// BOLL值
	public float RSI7, RSI14;// 相对强弱值
	public float Kn, Dn, Jn;//计算出来的本次(当日)K、D、J
	public float MDI, PDI, ADX, DX;//计算出来的本次(日）MDI，PDI,ADX，DX
	public float DEA, DIF, MACD;//计算出来的本次(日)DEA,DIF,MACD
	public float SAR;
	
	//组合
	public int BS=0;//买卖信号
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		code = jsonObj.optString("itemCode");
		date = jsonObj.optString("date", "00000000");
		int timeInt = jsonObj.optInt("time", 1500);
		// Drops the last two digits and zero-pads to four: 93000 gives 930 and "0930", while the
		// default 1500 gives 15 and "0015".
		time = String.format("%04d", timeInt / 100);
		String openStr = jsonObj.optString("open", "0");
		// Prices arrive as strings; a non-numeric value makes Float.parseFloat throw
		// NumberFormatException out of the parser.
		open = Float.parseFloat(openStr);
		String highStr = jsonObj.optString("high", "0");
		high = Float.parseFloat(highStr);
		String lowStr = jsonObj.optString("low", "0");
		low = Float.parseFloat(lowStr);
		String closeStr = jsonObj.optString("nominal", "0");
		close = Float.parseFloat(closeStr);
		String prvCloseStr = jsonObj.optString("prvClose", "0");
		prvClose = Float.parseFloat(prvCloseStr);
		String shareStr = jsonObj.optString("share", "0");
		share = Float.parseFloat(shareStr) / 100;
		String turnoverStr = jsonObj.optString("turnover", "0");
		turnover = Float.parseFloat(turnoverStr);
		//无现价时以昨收填充
		if(close < 1e-6){
			// A close at or below zero counts as no price yet, so all four prices take the
			// previous close; with prvClose 8.5 the bar becomes flat at 8.5.
			close = prvClose;
			open = prvClose;
			high = prvClose;
			low = prvClose;
		}
		JSONArray buyPriceArr = jsonObj.optJSONArray("buyPrice");
		if (buyPriceArr != null) {
			for (int i = 0; i < buyPriceArr.length(); i++) {
				// Each entry may be any JSON number, whole or decimal.
				buyPrice[i] = buyPriceArr.getDouble(i);
			}
		}
		JSONArray buyVolumeArr = jsonObj.optJSONArray("buyVolume");
		if (buyVolumeArr != null) {
			for (int i = 0; i < buyVolumeArr.length(); i++) {
				buyVolume[i] = buyVolumeArr.getDouble(i);
			}
		}
		JSONArray sellPriceArr = jsonObj.optJSONArray("sellPrice");
		if (sellPriceArr != null) {
			for (int i = 0; i < sellPriceArr.length(); i++) {
				sellPrice[i] = sellPriceArr.getDouble(i);
			}
		}
		JSONArray sellVolumeArr = jsonObj.optJSONArray("sellVolume");
		if (sellVolumeArr != null) {
			for (int i = 0; i < sellVolumeArr.length(); i++) {
				sellVolume[i] = sellVolumeArr.getDouble(i);
			}
		}
		System.out.println(this.toString());
	}

	public void parseStockJson(JSONObject jsonObj) throws Exception {
		code = jsonObj.optString("stockCode");
		name = jsonObj.optString("stockName");
	}

	public void parseQuotationJson(JSONObject jsonObject) throws Exception {
		code = jsonObject.optString("stockCode");
		name = jsonObject.optString("stockName");
		increase = jsonObject.optString("increase");
		String currenetPrice = jsonObject.optString("curPrice");
		// A missing "curPrice" yields an empty string, which Float.parseFloat rejects with
		// NumberFormatException.
		close = Float.parseFloat(currenetPrice);
	}

	public void parseRecommendJson(JSONObject jsonObj) throws Exception {
		// Removing dashes turns a "yyyy-MM-dd" value into the "yyyyMMdd" form that parseJson
		// receives.
		date = jsonObj.optString("date", "00000000").replace("-", "");
		String openStr = jsonObj.optString("open", "0");
		open = Float.parseFloat(openStr);
		String highStr = jsonObj.optString("high", "0");
		high = Float.parseFloat(highStr);
		String lowStr = jsonObj.optString("low", "0");
		low = Float.parseFloat(lowStr);
		String closeStr = jsonObj.optString("close", "0");
		close = Float.parseFloat(closeStr);
		String shareStr = jsonObj.optString("volume", "0");
		share = Float.parseFloat(shareStr) / 100;
		String turnoverStr = jsonObj.optString("amount", "0");
		// An amount that StringTools.isNull flags is not parsed, and turnover keeps its previous
		// value.
		if(!StringTools.isNull(turnoverStr)){
			turnover = Float.parseFloat(turnoverStr);
		}
		String ms1Str = jsonObj.optString("ms1", "0");
		ms1 = Float.parseFloat(ms1Str);
	}

	/**
	 * Reads seven consecutive 4-byte fields from offset: an int date rendered as decimal text,
	 * then open, high, low, close, share and turnover as 32-bit floats, so one record spans 28
	 * bytes.
	 */
	public void parseBody(byte[] BodyBuffer, int offset) {
		int pcount = offset;
		date = "" + StreamWriter.readInt(BodyBuffer, pcount);
		pcount += 4;
		open = StreamWriter.readFloat32(BodyBuffer, pcount);
		pcount += 4;
		high = StreamWriter.readFloat32(BodyBuffer, pcount);
		pcount += 4;
		low = StreamWriter.readFloat32(BodyBuffer, pcount);
		pcount += 4;
		close = StreamWriter.readFloat32(BodyBuffer, pcount);
		pcount += 4;
		share = StreamWriter.readFloat32(BodyBuffer, pcount);
		pcount += 4;
		turnover = StreamWriter.readFloat32(BodyBuffer, pcount);
		pcount += 4;
		
		System.out.println(this.toString());
	}
	
	@Override
	public String toString() {
		// Debug rendering of the date, the four prices, share and turnover, each bracketed and
		// tab-separated.
		return new StringBuilder().append("date=[").append(date).append("]\topen =[").append(open).append("]\thigh =[")
				.append(high).append("]\tlow =[").append(low).append("]\tclose =[").append(close).append("]\tshare =[")
				.append(share).append("]\t\nturnover =[").append(turnover).append("]\n").toString();
	}

}

/*
 * Parses one recommended-stock record. lastBuyPrice and sellPrice are read with optDouble and
 * become NaN when missing. nominal, prvClose and tipDate are read as text so that an empty value
 * can fall back: 0 for the two prices and the current time for tipDate.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class RecommendStockElement extends BaseElement  {

	public String stockName;
	public String stockCode;
	public String marketTime;			// 该字段主要是从服务器提取出相应的股票信息所需要的信息
	public String time;
	public String industry;
	
	public float  preClose;		// 昨日的收盘价
	public float  buyPrice;     // 建议买入价
	public float  sellPrice;	// 建议卖出价

	public float  annualRange;	// 分析的收益
	public float  nowPrice;		// 当前的股价
	public float  stockPresent;	// 当前推荐股票分析的收益率
	
	public long   tipDate;		// 推荐的日期
	
	
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		stockName     = jsonObject.optString("stockName");
		stockCode     = jsonObject.optString("symbol");
		marketTime    = jsonObject.optString("marketDay");
		buyPrice      = (float) jsonObject.optDouble("lastBuyPrice");
		sellPrice     = (float) jsonObject.optDouble("sellPrice");
		
		// 当前的股价有的时候读取不到的
		String tmpPrice = jsonObject.optString("nominal");
		if (StringTools.isNull(tmpPrice)) {
			nowPrice = 0;
		} else {
			// If isNull is false but the text is not a number, parseFloat throws
			// NumberFormatException and parsing stops here.
			nowPrice = Float.parseFloat(tmpPrice);
		}
		
		stockPresent  = (float) jsonObject.optDouble("earning") * 100;	// 因为返回的是一个小数,例如10%，则返回0.1所以需要乘100
		
		// 昨日收盘价格有些的时候读取不到
		tmpPrice = jsonObject.optString("prvClose");
		if (StringTools.isNull(tmpPrice)) {
			preClose = 0;
		} else {
			preClose = Float.parseFloat(tmpPrice);
		}
		
		time = jsonObject.optString("date");
		tmpPrice = jsonObject.optString("tipDate");
		if (StringTools.isNull(tmpPrice)) {
			tipDate =System.currentTimeMillis();
		} else {
			tipDate =Long.parseLong(tmpPrice);
		}
		
		// As with earning, a fraction such as 0.25 becomes 25, and a missing key stays NaN after
		// the multiplication.
		annualRange   = (float) jsonObject.optDouble("annualEarnings") * 100;			// 同上,需要乘以100
	}

}

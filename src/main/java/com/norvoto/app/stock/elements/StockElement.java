/*
 * Extends the candle fields of TicketElement with a quote snapshot: code, name, clamped trading
 * time, previous close, and five levels of bid and ask prices and volumes. parseJson runs the
 * parent's parse first and then reads the quote fields. parseSimilarJson and parseStockJson fill
 * only the fields that their own messages carry. Equality compares stock codes only, so a list can
 * find or remove an entry by its code.
 */
package com.norvoto.app.stock.elements;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockElement extends TicketElement {
	public String stockcode;
	public String stockname;
	public String date;
	public String time = "0000";
	public String timeOriginal = "0000";
	public float prvClose;

	public String sequence;
	public double[] buyPrice = new double[5];
	public double[] buyVolume = new double[5];
	public double[] sellPrice = new double[5];
	public double[] sellVolume = new double[5];

	/**
	 * 本地计算得到涨幅
	 */
	public float gain;

	/**
	 * 相似度
	 */
	public float similarity;

	/**
	 * 数据是否有改变
	 */
	public boolean isChange = false;

	public String robotStatus = "";

	public StockHisObject stockHis = new StockHisObject();

	public void parseJson(JSONObject item) throws Exception {
		super.parseJson(item);
		stockcode = item.optString("itemCode");
		stockname = item.optString("stockname");
		date = item.optString("date", "0");
		int timeInt = 0;
		timeOriginal = String.format("%04d", item.optInt("time", 0) / 100);// 取出原始时间
		timeInt = item.optInt("time", 0);
		// The HHMMSS time is clamped before it is cut to HHMM by dividing by 100: a midday value
		// such as 121500 becomes 113000 and then "1130", and anything after 150000 becomes 150000;
		// timeOriginal keeps the unclamped value.
		if (timeInt > 113000 && timeInt < 130000) {
			timeInt = 113000;
		}
		if (timeInt > 150000) {
			timeInt = 150000;
		}
		time = String.format("%04d", timeInt / 100);// 处理上午11:30-下午13:00的时间
		// prvClose arrives as text, and a non-numeric string makes Float.parseFloat throw
		// NumberFormatException.
		prvClose = Float.parseFloat(item.optString("prvClose", "0"));

		// Each side holds at most five levels, and entries must arrive as JSON numbers.
		JSONArray array = item.optJSONArray("buyPrice");
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				buyPrice[i] = array.getDouble(i);
		}

		array = item.optJSONArray("buyVolume");
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				buyVolume[i] = array.getDouble(i) / 100; // 报文取值以股为单位，界面显示以手为单位
		}

		array = item.optJSONArray("sellPrice");
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				sellPrice[i] = array.getDouble(i);
		}

		array = item.optJSONArray("sellVolume");
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				sellVolume[i] = array.getDouble(i) / 100; // 报文取值以股为单位，界面显示以手为单位
		}
		sequence = item.optString("sequence", "0");
	}

	/**
	 * 相似数据匹配
	 */
	public void parseSimilarJson(JSONObject item) {
		stockcode = item.optString("symbol");
		similarity = Float.parseFloat(item.optString("similar"));
	}

	/**
	 * 加入自选股报文解析
	 */
	public void parseStockJson(JSONObject item) {
		stockcode = item.optString("symbol");
		stockname = item.optString("stockName");
		JSONObject signal = item.optJSONObject("signal");
		if (signal != null) {
			ms1 = Float.parseFloat(signal.optString("flag", "0"));
			// firstDate is read only when the flag is nonzero, and in that case it must parse as a
			// long.
			if (ms1 != 0) {
				signalTime = Long.parseLong(signal.optString("firstDate"));
			} else {
				signalTime = 0l;
			}
		} else {
			ms1 = 0F;
			signalTime = 0l;
		}
		System.out.println("###########" + ms1);
		robotStatus = item.optString("identification", "");
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StockElement) {
			StockElement ele = (StockElement) o;
			return stockcode.equals(ele.stockcode);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public String toString() {
		return date + "\t" + time + "\t" + high + "\t" + low + "\t" + close;
	}
}

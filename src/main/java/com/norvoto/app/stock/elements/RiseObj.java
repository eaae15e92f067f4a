package com.norvoto.app.stock.elements;

/**
 * 涨跌幅，当前价格，点位
 */
public class RiseObj {
	/**
	 * Plain holder; this class sets and checks no field itself.
	 */
	public float normal;// 点位
	public float rise;// 涨跌幅
	public float amount;// 涨跌额

	public String date;// 点位日期
}

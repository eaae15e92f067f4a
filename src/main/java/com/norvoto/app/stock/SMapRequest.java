/*
 * Holds the settings of a chart request: levels, a point, and periods for MA, MACD, RSI, SAR,
 * Bollinger and KDJ. It also carries the Android Context and the listener that receives its
 * outcome.
 */
package com.norvoto.app.stock;

import android.content.Context;

public class SMapRequest {

	public Context context;

	private SMapResultListener listener;

	public int bigLevel = -1;

	public int smallLevel = -1;

	public int bpoint = -1;

	public int[] indexs = new int[] { 1, 2 };

	public int[] ma = { 5, 10, 20, 30 };

	public int[] macd = { 12, 26, 9 };

	public int rsi = 14;

	public float sar = 0.02f;

	public int boll = 20;

	public int kdj = 9;
	
	public final static int offset=150;

	public SMapRequest(Context context) {
		this.context = context;
	}

	public void setMapResultListener(SMapResultListener listener) {
		this.listener = listener;
	}

	public SMapResultListener getResultListener() {
		return this.listener;
	}
}

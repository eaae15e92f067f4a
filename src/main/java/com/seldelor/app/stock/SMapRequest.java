/*
 * Carries the settings for one data request: indicator periods for analysis code, the levels
 * JudgeManager reads, the Context used to open assets and the listener SMapApiHandler notifies.
 */
package com.seldelor.app.stock;

import android.content.Context;

public class SMapRequest {

	public static final int offset = 150;

	/**
	 * Defaults to -1, which makes JudgeManager.judge use its looser thresholds.
	 */
	public int bigLevel = -1;
	public int smallLevel = -1;
	public int bpoint = -1;
	public int[] indexs = new int[] { 1, 2 };
	public int[] ma = new int[] { 5, 10, 20, 30 };
	public int[] macd = new int[] { 12, 26, 9 };// MACD指标 Moving Average Convergence Divergence 
	public int rsi = 14;
	public float sar = 0.02f;
	public int boll = 20; // 布林带
	public int kdj = 9;

	/**
	 * handlerTask opens assets through this, so it must be set before execute.
	 */
	public Context context;
	
	public SMapRequest(Context context) {
		this.context = context;
	}
	
	private SMapResultListener listener;
	
	public void setMapResultListener(SMapResultListener listener) {
		this.listener = listener;
	}
	
	public SMapResultListener getResultListener() {
		return listener;
	}

}

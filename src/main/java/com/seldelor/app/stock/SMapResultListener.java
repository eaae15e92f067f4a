/*
 * Receives SMapApiHandler's callbacks on the thread that owns its Handler.
 */
package com.seldelor.app.stock;

public interface SMapResultListener {

	public void onResult(SMapRequest request, StockHisDayData mapEl);
	public void onAnalyze(SMapRequest request, StockHisDayData mapEl);
	public void onError(SMapRequest request);
}

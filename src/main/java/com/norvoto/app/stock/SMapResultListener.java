/*
 * Receives the StockHisObject for a result or an analysis, or an error notice, for its
 * SMapRequest.
 */
package com.norvoto.app.stock;

import com.norvoto.app.stock.elements.StockHisObject;

public interface SMapResultListener {

	public void onResult(SMapRequest request, StockHisObject info);

	public void onAnalyze(SMapRequest request, StockHisObject info);

	public void onError(SMapRequest request);
}

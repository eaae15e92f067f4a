/*
 * Pairs a buy candle with a sell candle; setTraderSell also sets whether the trade is finished,
 * which otherwise stays false.
 */
package com.norvoto.app.stock.elements;

public class TradeObj {
	public TicketElement buyItem;
	public TicketElement sellItem;
	public boolean finished = false;

	public void setTraderBuy(TicketElement buyItem) {
		this.buyItem = buyItem;
	}

	public void setTraderSell(TicketElement sellItem, boolean finished) {
		this.sellItem = sellItem;
		this.finished = finished;
	}
}

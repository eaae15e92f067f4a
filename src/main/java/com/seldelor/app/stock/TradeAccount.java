package com.seldelor.app.stock;

public class TradeAccount extends Account {
	
	private double count; //持仓数量
	private double value; //持仓市值,
	private float cost; //成本价
	private float rise; //涨幅
	private boolean buyIn = false;

	public TradeAccount(double oriValue) {
		super(oriValue);
	}
	
	public float getCost() {
		return cost;
	}
	
	public float getRise() {
		return rise;
	}
	
	public double getCount() {
		return count;
	}
	
	public double getValue() {
		return value + getAccountValue();
	}
	
	public boolean isBuyIn() {
		return buyIn;
	}

	/**
	 * Buys whole shares only: 1000 cash at close 30 buys 33, worth 990. If the cash is under one
	 * share, no shares are bought and buyIn keeps its previous value.
	 */
	public boolean onBuyAction(float close) {
		double shares = (int)(getAccountValue() / close);
		if(shares > 0) {
			cost = (float)((cost * count + close * shares) / (count + shares));
			count += shares;
			value = count * close;
			outValue(shares * close);
			buyIn = true;
	    }
		return buyIn;
	}
	
	public boolean onSellAction(float close) {
		inValue(count * close);
		value = 0;
		cost = 0;
		rise = 0;
		count = 0;
	    buyIn = false;
		return !buyIn;
	}
	
	/**
	 * Skipped when not holding, so cost is never 0 in the division. rise is a percent: cost 10 and
	 * close 11 give 10.
	 */
	public void onUpdateAction(float close) {
		if(buyIn) {
			value = count * close;
			rise = (close - cost) * 100 / cost;
		}
	}
	
}

/*
 * Backtests a strategy on daily tickets that holds a position while ms1 is negative: a position
 * opens when ms1 turns from positive to negative and closes when it turns positive again. profit()
 * is the entry point: it picks a start index, builds the equity curve into riseArr, stores the
 * latest signal and the buy-and-hold growth, then lists the trades and compounds their returns
 * into periodRise. The results stay in fields read through the getters. A null or empty history
 * returns early and leaves the values from the previous call in place.
 */
package com.norvoto.app.stock;

import com.norvoto.app.stock.elements.RiseObj;
import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;
import com.norvoto.app.stock.elements.TradeObj;

import java.util.ArrayList;

public class ProfitAnalyze {

	private static final float cost = 100000.0F;

	private float highRise;
	private float lowRise;
	private float naturalGrowth;
	private float periodRise;
	private ArrayList<RiseObj> riseArr = new ArrayList<RiseObj>();
	private int neuron;
	private float nearRise;

	public float getNearRise() {
		return nearRise;
	}

	public float getHighRise() {
		return this.highRise;
	}

	public float getLowRise() {
		return this.lowRise;
	}

	public float getPeriodRise() {
		return this.periodRise;
	}

	public float getNaturalGrowth() {
		return this.naturalGrowth;
	}

	public int getNeuronSign() {
		return this.neuron;
	}

	public ArrayList<RiseObj> getRiseArr() {
		return this.riseArr;
	}

	public void profit(StockHisObject his, int days) {

		if (his == null) {
			return;
		}

		if (his.tickets.size() <= 0) {
			return;
		}

		// The start may be earlier than days back, so that a position already open at that point
		// is counted from its entry.
		int start = this.findStartIndex(days, his.tickets);

		this.getTraderRise(start, his.tickets);

		this.neuron = this.analyseSignal(his.tickets);

		int size = his.tickets.size();
		// Buy-and-hold return from the start ticket's open to the last close; for example, an open
		// of 10 and a last close of 12 give 0.2.
		this.naturalGrowth = (his.tickets.get(size - 1).close - his.tickets
				.get(start).open)
				/ his.tickets.get(start).open;

		ArrayList<TradeObj> trades = this.getTraders(start, his.tickets);

		if (trades.size() > 0) {

			// Despite its name, this is the most recent trade, so nearRise is the return of the
			// latest trade.
			TradeObj first = trades.get(trades.size() - 1);
			if (first.finished) {
				this.nearRise = (first.sellItem.open - first.buyItem.open)
						/ first.buyItem.open;
			} else {
				this.nearRise = (first.sellItem.close - first.buyItem.open)
						/ first.buyItem.open;
			}
			// The high and low are seeded with nearRise before the loop; with no trades, all three
			// keep their previous values.
			this.highRise = this.nearRise;
			this.lowRise = this.nearRise;

			// The local cost shadows the static field and compounds each trade's return; for
			// example, 100000 with rises of 0.1 then -0.05 gives 110000, then 104500, so
			// periodRise is 0.045.
			float cost = 100000f;
			for (TradeObj trader : trades) {

				float rise = 0f;

				// A closed trade is valued at the sell ticket's open, and a still-open trade at
				// the last ticket's close.
				if (trader.finished) {

					rise = (trader.sellItem.open - trader.buyItem.open)
							/ trader.buyItem.open;
				} else {

					rise = (trader.sellItem.close - trader.buyItem.open)
							/ trader.buyItem.open;
				}

				this.highRise = Math.max(this.highRise, rise);
				this.lowRise = Math.min(this.lowRise, rise);

				cost += rise * cost;

			}

			this.periodRise = (cost - 100000f) / 100000f;

		}
	}

	// get all trade points
	private ArrayList<TradeObj> getTraders(int start,
			ArrayList<TicketElement> items) {
		ArrayList<TradeObj> set = new ArrayList<TradeObj>();

		TradeObj trader = null;

		int len = items.size();

		TicketElement item;

		// If ms1 is already negative at the start, the position is treated as opened at the start
		// ticket.
		if (items.get(start).ms1 < 0) {

			trader = new TradeObj();
			trader.setTraderBuy(items.get(start));
		}

		// The loop stops at len - 3 so that i + 2 stays in range. A crossing seen between days i
		// and i + 1 is filled on day i + 2.
		for (int i = start; i < len - 2; i++) {

			TicketElement yes = items.get(i);
			TicketElement today = items.get(i + 1);
			item = items.get(i + 2);

			if (yes.ms1 > 0 && today.ms1 < 0) {

				trader = new TradeObj();
				trader.setTraderBuy(item);
			}

			if (yes.ms1 < 0 && today.ms1 > 0 && trader != null) {

				trader.setTraderSell(item, true);
				set.add(trader);
			}
		}

		// An open position is closed at the last ticket with the false flag, so profit() values it
		// at that ticket's close.
		if (trader != null && !trader.finished) {
			trader.setTraderSell(items.get(len - 1), false);
			set.add(trader);
		}

		return set;
	}

	// calc the rise in every period
	private void getTraderRise(int start, ArrayList<TicketElement> items) {

		// Cleared first so that repeated profit() calls do not add to the previous curve.
		this.riseArr.clear();

		float amount = 100000;
		TicketElement item = items.get(start);
		RiseObj rObj = null;

		boolean action = false;

		// When the start is already in position, the start day's open-to-close change is applied
		// to the amount.
		if (item.ms1 < 0) {

			amount += (item.close - item.open) / item.open * amount;
			action = true;
		}

		rObj = new RiseObj();
		rObj.date = item.date;
		rObj.normal = item.close;
		rObj.amount = amount;

		this.riseArr.add(rObj);

		String dateFlag = rObj.date;
		int len = items.size();

		// The loop stops at len - 2 because each step reads the next ticket; the last ticket is
		// handled after the loop.
		for (int i = start + 1; i < len - 1; i++) {

			item = items.get(i);

			rObj = new RiseObj();
			rObj.date = item.date;
			rObj.normal = item.close;

			if (action) {

				TicketElement yes = items.get(i - 1);
				TicketElement next = items.get(i + 1);
				// On an exit, the close-to-close change is applied first, then the next day's open
				// versus today's close. For example, closes of 10 and then 11 scale the amount by
				// 1.1, and a next open of 10.5 scales it by 10.5/11.
				if (yes.ms1 < 0 && item.ms1 > 0) {

					action = false;

					if (!item.date.equalsIgnoreCase(dateFlag)) {

						amount += (item.close - yes.close) / yes.close * amount;
						rObj.amount = amount;
						this.riseArr.add(rObj);
					}

					rObj = new RiseObj();
					rObj.date = next.date;
					rObj.normal = next.close;
					amount += (next.open - item.close) / item.close * amount;
					rObj.amount = amount;
					this.riseArr.add(rObj);
					// dateFlag marks the next day as already recorded, so the following iteration
					// skips it instead of adding that date twice.
					dateFlag = rObj.date;
				} else {

					if (item.date.equalsIgnoreCase(dateFlag)) {
						continue;
					} else {

						amount += (item.close - yes.close) / yes.close * amount;
						rObj.amount = amount;
						this.riseArr.add(rObj);
						dateFlag = rObj.date;
					}
				}

			} else {

				TicketElement yes = items.get(i - 1);
				TicketElement next = items.get(i + 1);
				// On an entry, the amount is unchanged today, and the next day's open-to-close
				// change is applied as the buy fill.
				if (yes.ms1 > 0 && item.ms1 < 0) {

					action = true;
					if (!item.date.equalsIgnoreCase(dateFlag)) {

						rObj.amount = amount;
						this.riseArr.add(rObj);
						dateFlag = rObj.date;
					}

					rObj = new RiseObj();
					rObj.date = next.date;
					rObj.normal = next.close;
					amount += (next.close - next.open) / next.open * amount;
					rObj.amount = amount;
					this.riseArr.add(rObj);
					dateFlag = rObj.date;
				} else {

					if (item.date.equalsIgnoreCase(dateFlag)) {
						continue;
					} else {
						rObj.amount = amount;
						this.riseArr.add(rObj);
						dateFlag = rObj.date;
					}
				}
			}
		}

		item = items.get(len - 1);
		// Skipped when the last ticket was already recorded as the next day of an entry or exit.
		if (item.date.equalsIgnoreCase(dateFlag)) {
			return;
		}
		TicketElement yes = items.get(len - 2);

		rObj = new RiseObj();
		rObj.date = item.date;
		rObj.normal = item.close;

		// The last step is counted only when the previous ticket's ms1 is negative.
		if (yes.ms1 < 0) {

			amount += (item.close - yes.close) / yes.close * amount;
		}
		rObj.amount = amount;
		this.riseArr.add(rObj);
	}

	/**
	 * With len 100 and days 30, base is 70. If ms1 is positive there, the start is 70; otherwise
	 * the search walks back to the day before the nearest negative crossing. It returns 0 when
	 * days is at least len or no crossing is found.
	 */
	private int findStartIndex(int days, ArrayList<TicketElement> tickets) {

		int len = tickets.size();
		if (days < len) {

			int base = len - days;

			TicketElement item = tickets.get(base);

			if (item.ms1 > 0) {

				return base;
			} else {

				for (int i = base; i > 0; i--) {

					TicketElement today = tickets.get(i);
					TicketElement yes = tickets.get(i - 1);
					if (today.ms1 < 0 && yes.ms1 > 0) {

						return i - 1;
					}
				}
			}
		}

		return 0;
	}

	// signal from the last ms1 sign change: -1/1 on a change, -2/2 otherwise
	private int analyseSignal(ArrayList<TicketElement> tickets) {

		int len = tickets.size();

		if (len > 3) {

			TicketElement item = tickets.get(len - 1);
			TicketElement today = tickets.get(len - 2);
			TicketElement yes = tickets.get(len - 3);

			// When the last ticket's ms1 is zero, the same tests are made on the two tickets
			// before it. For example, today.ms1 = -1 and item.ms1 = 2 give -1.
			if (item.ms1 != 0) {

				if (today.ms1 < 0 && item.ms1 > 0) {

					return -1;
				}

				if (today.ms1 > 0 && item.ms1 < 0) {

					return 1;
				}

				if (item.ms1 > 0) {

					return -2;
				} else {

					return 2;
				}

			} else {

				if (yes.ms1 < 0 && today.ms1 > 0) {

					return -1;
				}

				if (yes.ms1 > 0 && today.ms1 < 0) {

					return 1;
				}
				if (today.ms1 > 0) {

					return -2;
				} else {

					return 2;
				}
			}
		}

		// Fewer than four tickets give 0.
		return 0;
	}

	@Override
	public String toString() {
		return "period=" + this.periodRise + "; highRise=" + this.highRise
				+ "; lowRise=" + this.lowRise + "; nearRise=" + this.nearRise;
	}
}

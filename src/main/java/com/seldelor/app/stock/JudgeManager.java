/*
 * Grades a user's fractional return (1 means 100%) against a stock's closing prices into LEVEL_1
 * to LEVEL_3 or NO_PASS. judge first splits returns of 100% or more, which always pass at some
 * level, from lower returns. Lower returns are graded by the market trend that judgeTrend reads
 * from the window of indices 150 to 299. Each trend then applies its own thresholds, scaled by the
 * window's range or offset by its net change. The singleton keeps no state between calls, but
 * judgeMA10 and tickets must be valid for indices 149 through 299.
 */
package com.seldelor.app.stock;

public class JudgeManager {

	public static final int MAXLEN = 300;
	public static final int STARTPOS = 150;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int NO_PASS = -1;
	private static final float percent = 0.5f;

	private static JudgeManager instance = null;

	public static JudgeManager getInstance() {
		if (instance == null) {
			instance = new JudgeManager();
		}
		return instance;
	}

	/**
	 * bigLevel below 1, including the SMapRequest default of -1, selects the looser threshold
	 * sets; any higher bigLevel selects the stricter ones.
	 */
	public int judge(float userRise, StockHisDayData stock, SMapRequest request) {
		int result = NO_PASS;
		if (request.bigLevel < 1) {
			if (userRise >= 1) { // 收益不低于100%
				result = OverHundred(stock, userRise, 0.3f, 0.5f);
			} else {
				result = judgePerformanceLevel1(stock, userRise);
			}
		} else {
			if (userRise >= 1) { // 收益不低于100%
				result = OverHundred(stock, userRise, 0.6f, 0.7f);
			} else {
				result = judgePerformance(stock, userRise);
			}
		}
		return result;
	}

	/**
	 * Returns -1, 0 or 1 only; judgeMA10 is read from index 149 to 299 and closes from 150 to 299.
	 */
	private int judgeTrend(StockHisDayData stock) {
		int trend = 0;
		int upcount = 0, downcount = 0;
		float stmax = 0, stmin = Float.MAX_VALUE;
		int marketCount = 0;

		// Counts strict local peaks and troughs of judgeMA10 at indices 150 to 298; many turning
		// points mean a choppy line.
		for (int i = STARTPOS; i < STARTPOS + 149; i++) {

			if ((stock.judgeMA10[i] < stock.judgeMA10[i + 1] && stock.judgeMA10[i] < stock.judgeMA10[i - 1])
					|| (stock.judgeMA10[i] > stock.judgeMA10[i + 1] && stock.judgeMA10[i] > stock.judgeMA10[i - 1])) {
				marketCount++;
			}
		}

		for (int i = STARTPOS; i < STARTPOS + 150; i++) {
			stmax = Math.max(stock.tickets[i].close, stmax);
			stmin = Math.min(stock.tickets[i].close, stmin);
			if (stock.judgeMA10[i] < stock.judgeMA10[i - 1]) {
				downcount++;
			} else {
				upcount++;
			}
		}

		// More than 30 turning points leaves trend at 0. Otherwise a down trend needs over 55%
		// falling days (83 of 150 gives 0.553) with the first close nearer the window's max than
		// its min, and an up trend the mirror case.
		if (marketCount <= 30) {
			if ((downcount / 150.0f > 0.55) && (stmax - stock.tickets[STARTPOS].close) < (stock.tickets[STARTPOS].close - stmin)) {
				trend = -1;
			} else if (upcount / 150.0f > 0.55 && (stmax - stock.tickets[STARTPOS].close) > (stock.tickets[STARTPOS].close - stmin)) {
				trend = 1;
			} else {
				trend = 0;
			}
		}
		return trend;
	}

	private int judgePerformance(StockHisDayData stock, float userRise) {
		int trend = judgeTrend(stock);
		int result = NO_PASS;

		// judgeTrend yields only -1, 0 or 1, so one of the three cases always runs.
		switch (trend) {
			case -1:
				result = judgeDownLowMarket(stock, userRise, 0.50f, 0.70f, 0.80f);
				break;
			case 0:
				result = JudgedChoppyMarket(stock, userRise, 0.05f, 0.15f, 0.2f);
				break;
			case 1:
				result = judgeMaxMin(stock, userRise, 0.40f, 0.60f, 0.80f);
				break;
		}
		return result;
	}

	private int judgePerformanceLevel1(StockHisDayData stock, float userRise) {
		int trend = judgeTrend(stock);
		int result = NO_PASS;

		switch (trend) {
			case -1:
				result = judgeDownLowMarket(stock, userRise, 0.25f, 0.35f, 0.45f);
				break;
			case 0:
				result = JudgedChoppyMarket(stock, userRise, 0.0f, 0.05f, 0.10f);
				break;
			case 1:
				result = judgeMaxMin(stock, userRise, 0.25f, 0.40f, 0.50f);
				break;
		}
		return result;
	}

	/**
	 * Thresholds scale the window's max-min rise. With min 10 and max 15 the rise is 0.5, so
	 * levels 0.4/0.6/0.8 give 0.2/0.3/0.4, and a userRise of 0.35 returns LEVEL_2.
	 */
	private int judgeMaxMin(StockHisDayData stock, float userRise, float level1, float level2, float level3) {
		float max = 0, min = Float.MAX_VALUE;
		float maxminRise = 0;
		int result = NO_PASS;

		for (int i = STARTPOS; i < MAXLEN; i++) {
			max = Math.max(stock.tickets[i].close, max);
			min = Math.min(stock.tickets[i].close, min);
		}

		maxminRise = (max - min) / min;

		if (userRise > maxminRise * level3) {
			result = LEVEL_3;
		} else if (userRise > maxminRise * level2) {
			result = LEVEL_2;
		} else if (userRise > maxminRise * level1) {
			result = LEVEL_1;
		}
		return result;
	}

	/**
	 * The threshold is |marketRise| times the level plus marketRise. For a 20% fall (-0.2) with
	 * level 0.7 that is -0.06, so a user losing only 5% still earns LEVEL_2.
	 */
	private int judgeDownLowMarket(StockHisDayData stock, float userRise, float level1, float level2, float level3) {
		int result = NO_PASS;

		float marketRise = (stock.tickets[MAXLEN - 1].close - stock.tickets[STARTPOS].close) / stock.tickets[STARTPOS].close;

		float dif = Math.abs(marketRise);

		if (userRise > dif * level3 + marketRise) {
			result = LEVEL_3;
		} else if (userRise > dif * level2 + marketRise) {
			result = LEVEL_2;
		} else if (userRise > dif * level1 + marketRise) {
			result = LEVEL_1;
		}
		return result;
	}

	/**
	 * Adds a fixed margin to the window's net change and demands a positive return. With
	 * marketRise 0.02 and margins 0.05/0.15/0.2, a userRise of 0.1 beats only 0.07 and returns
	 * LEVEL_1.
	 */
	private int JudgedChoppyMarket(StockHisDayData stock, float userRise, float level1, float level2, float level3) {
		int result = NO_PASS;
		float marketRise = (stock.tickets[MAXLEN - 1].close - stock.tickets[STARTPOS].close) / stock.tickets[STARTPOS].close;

		if (userRise > 0 && userRise > marketRise + level3) {
			result = LEVEL_3;
		} else if (userRise > 0 && userRise > marketRise + level2) {
			result = LEVEL_2;
		} else if (userRise > 0 && userRise > marketRise + level1) {
			result = LEVEL_1;
		}
		return result;
	}

	/**
	 * Never returns NO_PASS; LEVEL_1 is the fallback. With min 10 and max 30 (range 2.0) and
	 * levels 0.6/0.7, a return of 1.3 returns LEVEL_2 and 1.0 returns LEVEL_1.
	 */
	private int OverHundred(StockHisDayData stock, float userRise, float level2, float level3) {
		float max = 0, min = Float.MAX_VALUE;
		float maxminRise = 0;
		int result = NO_PASS;

		for (int i = STARTPOS; i < MAXLEN; i++) {
			max = Math.max(stock.tickets[i].close, max);
			min = Math.min(stock.tickets[i].close, min);
		}
		maxminRise = (max - min) / min;

		if (userRise > maxminRise * level3) {
			result = LEVEL_3;
		} else if (userRise > maxminRise * level2) {
			result = LEVEL_2;
		} else {
			result = LEVEL_1;
		}
		return result;
	}

}

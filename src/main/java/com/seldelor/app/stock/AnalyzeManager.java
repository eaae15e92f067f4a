/*
 * Computes technical indicators over a stock's daily bars and stores each result array back on the
 * StockHisDayData object. analyzeIndexSchool turns the request's bigLevel and smallLevel into
 * indicator parameters and a list of indicator codes on the SMapRequest. analyzeIndex then sends
 * each code to its calculator, and the same stock and request finally go to a BSPointManager. The
 * class is a lazily created singleton, so that manager is created once and shared by later calls.
 */
package com.seldelor.app.stock;

import com.seldelor.app.elements.TicketElement;

public class AnalyzeManager {
	
	private static AnalyzeManager	instance;
	private BSPointManager			BSManager;
	
	public static AnalyzeManager getInstance() {
		if (instance == null) {
			instance = new AnalyzeManager();
		}
		return instance;
	}
	
	public void getBSPoint(StockHisDayData stock, SMapRequest request) {
		if (BSManager == null) {
			BSManager = new BSPointManager();
		}
		BSManager.analyzeBS(stock, request);
	}
	
	public void analyzeIndexSchool(StockHisDayData stock, SMapRequest req) {
		if (stock != null) {
			// The 10-day average is computed only while judgeMA10 is null, so later calls on the
			// same stock reuse the stored array.
			if (stock.judgeMA10 == null) {
				stock.judgeMA10 = MA_N(stock, 10);
			}
			// Each branch fills only the parameters its indicators need. Other fields on req keep
			// whatever they held before, and a smallLevel outside the listed cases leaves that
			// parameter untouched.
			switch (req.bigLevel) {
			
				case 0:
					// A zero in a slot makes MA skip that average, so the matching AVG field is
					// left as it was.
					req.ma = new int[] { 5, 10, 20, 30 }; // AVG,AVG2,AVG3,AVG4 ->均线1，2，3，4的参数
					req.indexs = new int[] { 1 }; // 指标
					break;
				case 1:// 均线
					switch (req.smallLevel) {
						case 1:// 10
							req.ma = new int[] { 0, 10, 0, 0 }; // AVG,AVG2,AVG3,AVG4
							break;
						case 2:// 20
							req.ma = new int[] { 0, 0, 20, 0 }; // AVG,AVG2,AVG3,AVG4
							break;
						case 3:// 30
							req.ma = new int[] { 0, 0, 0, 30 }; // AVG,AVG2,AVG3,AVG4
							break;
						case 4:// 5,13
							req.ma = new int[] { 5, 13, 0, 0 }; // AVG,AVG2,AVG3,AVG4
							break;
						case 5:// 12,26
							req.ma = new int[] { 0, 12, 26, 0 }; // AVG,AVG2,AVG3,AVG4
							break;
						case 6:// 10,30
							req.ma = new int[] { 0, 10, 0, 30 }; // AVG,AVG2,AVG3,AVG4
							break;
					
					}
					req.indexs = new int[] { 1 }; // 指标 MA
					break;
				case 2:
					switch (req.smallLevel) {
						case 1:// 5,13,9
						case 2:// 5,13,9
						case 3:// 5,13,9
							req.macd = new int[] { 5, 13, 9 }; // 天数
							break;
						case 4:// 12,26,9
						case 5:// 12,26,9
						case 6:// 12,26,9
							req.macd = new int[] { 12, 26, 9 }; // 天数 12 26 9
							break;
					}
					// Code 1 makes analyzeIndex call MA with req.ma, which this branch does not
					// set, so the averages come from the ma array already on the request.
					req.indexs = new int[] { 1, 2 }; // 指标 MA,MACD
					break;
				case 3:
					switch (req.smallLevel) {
						case 1:// RSI-14
						case 2:// RSI-14
						case 3:// RSI-14
							req.rsi = 14;
							break;
						case 4:// RSI-7
						case 5:// RSI-7
						case 6:// RSI-7
							req.rsi = 7;
							break;
					}
					req.indexs = new int[] { 1, 3 }; // 指标 MA,RSI
					break;
				case 4:// DMI
					req.indexs = new int[] { 1, 4 }; // 指标 MA,DMI
					break;
				case 5:// SAR
					switch (req.smallLevel) {
					
						case 1:// 0.02,0.2
							req.sar = 0.02f;
							req.indexs = new int[] { 5 }; // 指标 SAR
							break;
						case 2:
							req.sar = 0.01f;
							req.indexs = new int[] { 5 }; // 指标 SAR
							break;
						case 3:
							req.sar = 0.05f;
							req.indexs = new int[] { 5 }; // 指标 SAR
							break;
						case 4:
							req.sar = 0.02f;
							req.indexs = new int[] { 5 }; // 指标 SAR
							break;
						case 5:
							req.sar = 0.02f;
							// smallLevel 5 and 6 add DMI or MACD as a second indicator; MACD here
							// reads req.macd as it already stands on the request.
							req.indexs = new int[] { 5, 4 }; // 指标 SAR,DMI
							break;
						case 6:
							req.sar = 0.02f;
							req.indexs = new int[] { 5, 2 }; // 指标 SAR,MACD
							break;
					}
					
					break;
				case 6:// Bollinger Bands
					req.indexs = new int[] { 6 }; // 指标 Bollinger Bands
					
					break;
				case 7:// KDJ
					req.indexs = new int[] { 1, 7 }; // 指标 MA,KDJ
					break;
				// Unknown bigLevel values fall back to the moving averages alone.
				default:
					req.indexs = new int[] { 1 };
					break;
			
			}
			analyzeIndex(stock, req);
			getBSPoint(stock, req);
		}
	}
	
	/**
	 * 计算指标图表信息数据
	 * 
	 * @param stock
	 *            计算指标图表信息数据
	 * @param req
	 *            计算指标
	 */
	public void analyzeIndex(StockHisDayData stock, SMapRequest req) {
		if (stock != null) {
			// Codes run in array order, and each writes its own fields on stock, so the order does
			// not change results; an unknown code is ignored.
			for (int i = 0; i < req.indexs.length; i++) {
				switch (req.indexs[i]) {
					case 1:
						MA(stock, req.ma[0], req.ma[1], req.ma[2], req.ma[3]);
						break;
					case 2:
						MACD(stock, req.macd);
						break;
					case 3:
						RSI(stock, req.rsi);
						break;
					case 4:
						DMI(stock);
						break;
					case 5:
						// The acceleration factor is capped at 0.2 for every SAR request.
						SAR(stock, req.sar, 0.2f);
						break;
					case 6:
						// req.boll and req.kdj are not set by analyzeIndexSchool, so these periods
						// come from the request as the caller built it.
						BollingerBands(stock, req.boll);
						break;
					case 7:
						KDJ(stock, req.kdj);
						break;
				}
			}
		}
	}
	
	public void MA(StockHisDayData stock, int ma1, int ma2, int ma3, int ma4) {
		if (stock != null) {
			// A period of zero or less leaves that average field unchanged.
			if (ma1 > 0) {
				stock.AVG = MA_N(stock, ma1);
			}
			if (ma2 > 0) {
				stock.AVG2 = MA_N(stock, ma2);
			}
			if (ma3 > 0) {
				stock.AVG3 = MA_N(stock, ma3);
			}
			if (ma4 > 0) {
				stock.AVG4 = MA_N(stock, ma4);
			}
		}
	}
	
	private float[] MA_N(StockHisDayData stock, int N) {
		int len = stock.tickets.length;
		float[] avg = new float[len];
		// Entries before index N-1 stay 0 because a full window is needed; for example, N=3 with
		// closes 10, 11, 12 gives avg[2] = 11.
		for (int i = N - 1; i < len; i++) {
			avg[i] = AVG(stock.tickets, i, N);
		}
		return avg;
	}
	
	private float AVG(TicketElement[] ticks, int index, int N) {
		float sum = 0;
		for (int j = 0; j < N; j++) {
			sum += ticks[index - j].close;
		}
		return sum / N;
	}
	
	public void MACD(StockHisDayData stock, int[] param) {
		
		int len = stock.tickets.length;
		
		// Both EMAs start at the first close, so DIF[0], DEA[0] and MACD[0] are all 0.
		float EMA12 = stock.tickets[0].close, EMA26 = stock.tickets[0].close; // 中间变量
		// The smoothing weight is 2/(n+1): about 0.154 for a period of 12 and about 0.333 for a
		// period of 5.
		float a12 = 2.0f / (param[0] + 1);// EMA参数、平滑指数、烟霾常数
		float a26 = 2.0f / (param[1] + 1);// EMA参数、平滑指数、烟霾常数
		float a9 = 2.0f / (param[2] + 1);
		float[] DIF = new float[len]; // 定义 DIFF
		float[] DEA = new float[len];
		float[] MACD = new float[len];
		
		for (int i = 0; i < len; i++) {
			EMA12 = EMA12 + (stock.tickets[i].close - EMA12) * a12;
			EMA26 = EMA26 + (stock.tickets[i].close - EMA26) * a26;
			DIF[i] = EMA12 - EMA26;
			if (i == 0) {
				DEA[i] = DIF[i];
			} else {
				DEA[i] = DEA[i - 1] + (DIF[i] - DEA[i - 1]) * a9;
			}
			MACD[i] = DIF[i] - DEA[i];
		}
		
		stock.DIF = DIF;
		stock.DEA = DEA;
		stock.MACD = MACD;
	}
	
	public void RSI(StockHisDayData stock, int N) {
		int len = stock.tickets.length;
		float[] RSI = new float[len];
		
		// RS looks back N+1 closes, so the first N entries stay 0.
		for (int i = N; i < len; i++) {
			float RS = RS(stock.tickets, i, N);
			RSI[i] = 100 - 100 / (1 + RS);
		}
		
		stock.RSI = RSI;
	}
	
	private float RS(TicketElement[] ticks, int index, int N) {
		float upSum = 0f, downSum = 0f;
		
		for (int i = 0; i < N; i++) {
			if (ticks[index - i].close > ticks[index - i - 1].close) {
				upSum += ticks[index - i].close - ticks[index - i - 1].close;
			} else {
				downSum += ticks[index - i - 1].close - ticks[index - i].close;
			}
		}
		
		// With no falling close in the window, float division gives infinity and RSI becomes 100.
		return upSum / downSum;
	}
	
	public void DMI(StockHisDayData stock) {
		
		int len = stock.tickets.length;
		int start = 1;
		float RATE1 = 14, RATE2 = 6, aTR1, aEDM0, aEDM1;
		aTR1 = 2.0f / (RATE1 + 1);// EMA参数、平滑指数、烟霾常数
		aEDM0 = 2.0f / (RATE1 + 1); // EMA参数、平滑指数、烟霾常数
		aEDM1 = 2.0f / (RATE1 + 1);// EMA参数、平滑指数、烟霾常数
		float aADX = 2.0f / (RATE2 + 1);// EMA参数、平滑指数、烟霾常数
		float ETR = 0, EDM0 = 0, EDM1 = 0;
		float[] DI0 = new float[len];
		float[] DI1 = new float[len];
		float[] DX = new float[len];
		float[] ADX = new float[len];
		
		// Finds the first bar with a nonzero directional move. Earlier entries of all four outputs
		// stay 0, and the smoothing is seeded at that bar.
		for (int i = 1; i < len; i++) {
			float[] DM = DM(stock.tickets, i);
			if (!(DM[0] == 0 && DM[1] == 0)) {
				start = i;
				break;
			}
		}
		
		for (int i = start; i < len; i++) {
			float[] DM = DM(stock.tickets, i);
			if (i == start) {
				// The first bar seeds the averages with raw values. Later bars apply EMA weights
				// of 2/15 to TR and DM and 2/7 to ADX.
				ETR = TR(stock.tickets, i);
				EDM0 = DM[0];
				EDM1 = DM[1];
			} else {
				ETR = ETR + (TR(stock.tickets, i) - ETR) * aTR1;
				EDM0 = EDM0 + (DM[0] - EDM0) * aEDM0;
				EDM1 = EDM1 + (DM[1] - EDM1) * aEDM1;
			}
			DI0[i] = 100f * EDM0 / ETR;
			DI1[i] = 100f * EDM1 / ETR;
			// DX is the gap between +DI and -DI as a percentage of their sum: +DI 30 and -DI 10
			// give 100*20/40 = 50.
			DX[i] = 100f * Math.abs(DI0[i] - DI1[i]) / (DI0[i] + DI1[i]);
			if (i == start) {
				ADX[i] = DX[i];
			} else {
				ADX[i] = ADX[i - 1] + (DX[i] - ADX[i - 1]) * aADX;
			}
		}
		stock.PDI = DI0;
		stock.MDI = DI1;
		stock.DX = DX;
		stock.ADX = ADX;
	}
	
	private float TR(TicketElement[] ticks, int index) {
		float HL, HC, LC, result;
		// True range is the largest of today's high-low span and the gaps from yesterday's close
		// to today's low and to today's high.
		HL = ticks[index].high - ticks[index].low;
		LC = Math.abs(ticks[index].low - ticks[index - 1].close);
		HC = Math.abs(ticks[index].high - ticks[index - 1].close);
		if (HL > LC) {
			result = HL > HC ? HL : HC;
		} else {
			result = LC > HC ? LC : HC;
		}
		return result;
	}
	
	private float[] DM(TicketElement[] ticks, int index) {
		float[] DM = new float[] { 0, 0 };
		float A = ticks[index].high - ticks[index - 1].high;
		float B = ticks[index].low - ticks[index - 1].low;
		
		// Only the larger of the upward high move and the downward low move counts. For example,
		// high up 2 and low down 1 gives +DM 2 and -DM 0. A tie goes to -DM, and a bar with no
		// higher high and no lower low gives both 0.
		if (A > 0 && B >= 0) {
			DM[0] = A;
			DM[1] = 0;
		} else if (A <= 0 && B < 0) {
			DM[0] = 0;
			DM[1] = -B;
		} else if (A > 0 && B < 0) {
			if (A > -B) {
				DM[0] = A;
				DM[1] = 0;
			} else {
				DM[0] = 0;
				DM[1] = -B;
			}
		} else {
			DM[0] = 0;
			DM[1] = 0;
		}
		return DM;
	}
	
	/**
	 * 计算SAR指标
	 * 
	 * @param stock
	 * @param speed
	 *            参数 一般为0.02～0.05之间，数值越大表示加速因子多数值变化越快，对指标的变化越迟钝
	 * @param rate
	 *            参数 默认为0.2，极点价的方向，与原最高点或最低点的比较，最大变为0.02-0.2
	 */
	public void SAR(StockHisDayData stock, float speed, float rate) {
		int len = stock.tickets.length;
		float AF = speed; // 默认为0.02，最大数值一般为0.2或0.5，数值变化越快，说明指标波动越钝化
		float[] SAR = new float[len];
		stock.SAR = SAR;
		// Fewer than two bars leave an all-zero SAR array, because the start search compares each
		// bar with the one before it.
		if (len < 2) {
			return;
		}
		int[] point = startPoint(stock.tickets, 1); // 起点，1为上升，0为下降
		boolean upMove;
		float EP;
		if (point[0] == 1) {
			upMove = true;
			EP = stock.tickets[point[1]].high;
			// For a rising start, EP is the start bar's high and SAR begins at the previous bar's
			// low; the falling case mirrors this with high and low swapped.
			SAR[point[1]] = stock.tickets[point[1] - 1].low;
		} else {
			upMove = false;
			EP = stock.tickets[point[1]].low; // 极点价，表示上升市场中的最高点，或下跌市场中最低点
			SAR[point[1]] = stock.tickets[point[1] - 1].high;
		}
		for (int i = point[1] + 1; i < len; i++) {
			// SAR_today=SAR_yesterday+AF*(EP-SAR_yesterday)
			float temp;
			if (upMove) {
				if (stock.tickets[i].high > EP) {
					EP = stock.tickets[i].high;
					// Each new extreme raises AF by speed, capped at rate: with speed 0.02 it goes
					// to 0.04, then 0.06, and reaches 0.2 at most.
					AF += speed;
					if (AF > rate) {
						AF = rate;
					}
				}
				temp = SAR[i - 1] + AF * (EP - SAR[i - 1]);
				// When the projected SAR crosses into today's range, the trend flips. SAR jumps to
				// the old extreme, AF resets, and EP restarts from today's low.
				if (temp > stock.tickets[i].low) {
					upMove = false;
					SAR[i] = EP;
					AF = speed;
					EP = stock.tickets[i].low;
				} else {
					SAR[i] = temp;
				}
			} else {
				if (stock.tickets[i].low < EP) {
					EP = stock.tickets[i].low;
					AF += speed;
					if (AF > rate) {
						AF = rate;
					}
				}
				temp = SAR[i - 1] + AF * (EP - SAR[i - 1]);
				if (temp < stock.tickets[i].high) {
					upMove = true;
					SAR[i] = EP;
					EP = stock.tickets[i].high;
					AF = speed;
				} else {
					SAR[i] = temp;
				}
			}
		}
		
	}
	
	/**
	 * 首日上涨还是下跌
	 * 
	 * @return 1为上升，0为下跌
	 */
	private int[] startPoint(TicketElement[] ticks, int index) {
		int[] point;
		// A higher high with a higher low counts as rising, a lower high with a lower low as
		// falling, and a bar inside the previous one as rising.
		if (ticks[index].high > ticks[index - 1].high && ticks[index].low > ticks[index - 1].low) {
			point = new int[] { 1, index }; // 上涨
		} else if (ticks[index].high < ticks[index - 1].high && ticks[index].low < ticks[index - 1].low) {
			point = new int[] { 0, index }; // 下跌
		} else if (ticks[index].high < ticks[index - 1].high && ticks[index].low > ticks[index - 1].low) {
			point = new int[] { 1, index }; // 上涨
		} else {
			// Any other pattern moves on to the next bar; if no bar is left, the last index is
			// treated as rising.
			point = index + 1 < ticks.length ? startPoint(ticks, index + 1) : new int[] { 1, index };
		}
		
		return point;
	}
	
	public void BollingerBands(StockHisDayData stock, int N) {
		int len = stock.tickets.length;
		float[] M_Band = new float[len];
		float[] U_Band = new float[len];
		float[] L_Band = new float[len];
		
		for (int i = N - 1; i < len; i++) {
			float m = AVG(stock.tickets, i, N); // 中轨线
			M_Band[i] = m;
			// The bands sit two sample standard deviations from the N-bar average. Closes 1, 2, 3
			// with N=3 give a middle of 2, a deviation of 1, and bands at 4 and 0.
			U_Band[i] = m + standard(stock.tickets, m, i, N) * 2f; // 上轨
			L_Band[i] = m - standard(stock.tickets, m, i, N) * 2f; // 下轨
		}
		stock.U_Boll = U_Band;
		stock.M_Boll = M_Band;
		stock.L_Boll = L_Band;
	}
	
	private float standard(TicketElement[] ticks, float MA, int index, int N) {
		double sum = 0.0;
		int i = 0;
		while (i < N) {
			sum += Math.pow((ticks[index - i].close - MA), 2.0);
			i++;
		}
		return (float) Math.sqrt(sum / (N - 1));
	}
	
	public void KDJ(StockHisDayData stock, int N) {
		int len = stock.tickets.length;
		stock.Kn = new float[len];
		stock.Dn = new float[len];
		stock.Jn = new float[len];
		float RSV = 0;
		if (len >= N) {
			// K and D start at 50 on the first full window; with fewer than N bars, all three
			// arrays stay 0.
			stock.Kn[N - 1] = 50;
			stock.Dn[N - 1] = 50;
			for (int i = N; i < len; i++) {
				float[] value = LowOrHigh(stock.tickets, i, N);
				// A window whose highest high equals its lowest low has no range, so K keeps its previous value.
				RSV = value[1] == value[0] ? stock.Kn[i - 1] : (stock.tickets[i].close - value[0]) * 100 / (value[1] - value[0]);
				// K and D are running averages with a weight of 1/3 on the new value. A previous K
				// of 50 and an RSV of 80 give K 60, then D = 50*2/3 + 60/3 ≈ 53.33 and J = 3*60 -
				// 2*53.33 ≈ 73.33.
				stock.Kn[i] = stock.Kn[i - 1] * 2f / 3f + RSV / 3f;
				stock.Dn[i] = stock.Dn[i - 1] * 2f / 3f + stock.Kn[i] / 3f;
				stock.Jn[i] = 3 * stock.Kn[i] - 2 * stock.Dn[i]; // 3*K-2*D默认
			}
		}
	}
	
	private float[] LowOrHigh(TicketElement[] ticks, int index, int N) {
		// Returns the lowest low and the highest high over the N bars ending at index.
		float[] value = new float[] { ticks[index].low, ticks[index].high };
		for (int i = 1; i < N; i++) {
			value[0] = Math.min(ticks[index - i].low, value[0]);
			value[1] = Math.max(ticks[index - i].high, value[1]);
		}
		return value;
	}
	
}

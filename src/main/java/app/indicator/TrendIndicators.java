/*
 * Computes technical indicators for a bar series and writes them into DailyBar fields. apply is
 * the entry point: it stores a 10-bar close average in dValue, picks indicator periods and the
 * static IndicatorConfig.pairIndices from config.startIndex and endIndex, runs dispatchIndicators,
 * and then hands the series to SignalRules. dispatchIndicators maps each code in pairIndices to a
 * calculation: averages, MACD, RSI, DI/ADX, parabolic SAR, Bollinger bands or stochastic. Several
 * results reuse fields whose names do not match their content, for example turnoverRate holds the
 * SAR. pairIndices is static, so every caller shares the last selection.
 */
package app.indicator;

import java.util.ArrayList;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

public class TrendIndicators {
	public static TrendIndicators instance = null;
	/**
	 * Created on the first applySignals call and reused by later calls.
	 */
	public SignalRules extraRunner;
	public static TrendIndicators getInstance(){
		if(instance == null){
			instance = new TrendIndicators();
		}
		return instance;
	}
	/**
	 * 均线值
	 * @param s
	 * @return
	 */
	public final float calcAverage(ArrayList<DailyBar> s, int fromIdx, int period){
		// Averages the closes of the period bars ending at fromIdx, so fromIdx must be at least
		// period - 1.
		float sum = 0f;
		for(int i=0;i<period;i++){
			sum+=s.get(fromIdx-i).close;
		}
		return sum/period;
	}
	/**
	 * 布林线
	 * @param spread
	 */
	public void bollingSine(BarSeries series,int spread){
		int size =  series.bars.size();
		for (int j = spread - 1; j < size; j++) {
			DailyBar c = series.bars.get(j);
			c.ma5 =calcAverage(series.bars, j, spread);
			// ma5 holds the middle band, amplitude the upper band and ma10 the lower band, each
			// two sample deviations from the mean; e.g. closes 10, 12, 14 give mean 12, deviation
			// 2, and bands 16 and 8.
			float sqou = calcStandardDeviation(series.bars, c.ma5, j, spread);
			c.amplitude = c.ma5 + sqou * 2;
			c.ma10 = c.ma5 - sqou * 2;		
		}
	}
	
	/**
	 * Calculates DI and ADX.
	 * @param series
	 */
	public void directionalIndex(BarSeries series){
		int size =  series.bars.size();
		float trFirst = 0; // TR
		float mdiPlusFirst = 0; // MDI+
		float mdiMinusFirst = 0; // MDI-
		int firstMdiIdx = 1;
		// firstMdiIdx ends at the first bar with any directional movement, and smoothing starts
		// there.
		for (int start = 1; start < size; start++) {
			float[] directionalMt = calcDirectionalMovement(series.bars, start);
			if (directionalMt[0] != 0 || directionalMt[1] != 0) {
				break;
			}else{
				firstMdiIdx++;
			}
		}
		// no directional movement found: start from the second bar
		if (firstMdiIdx >= size) {
			firstMdiIdx = 1;
		}
		for (int j = firstMdiIdx; j < size; j++) {
			float[] directionalMt = calcDirectionalMovement(series.bars, j);
			if (j == firstMdiIdx) {
				trFirst  = calcTrueRange(series.bars, j);
				mdiPlusFirst  = directionalMt[0];
				mdiMinusFirst  = directionalMt[1];
			}else{
				// Exponential smoothing with weight 2/15, the weight for a 14-period EMA, applied
				// to TR, +DM and -DM.
				trFirst = (calcTrueRange(series.bars, j) - trFirst) * (2f / 15) + trFirst;
				mdiPlusFirst = (directionalMt[0] - mdiPlusFirst) * (2f / 15) + mdiPlusFirst;
				mdiMinusFirst = (directionalMt[1] - mdiMinusFirst) * (2f / 15) + mdiMinusFirst;
			}
			DailyBar c = series.bars.get(j);
			// plusDi holds +DI, minusDi holds -DI, momentum holds DX and volumeRatio holds the
			// smoothed ADX.
			c.plusDi = mdiPlusFirst * 100 / trFirst;
			c.minusDi = mdiMinusFirst * 100/ trFirst;
			// e.g. +DI 30 and -DI 10 give DX = 20*100/40 = 50.
			float dx = Math.abs(c.plusDi-c.minusDi)*100 / (c.plusDi+c.minusDi);
			c.momentum = dx;
			DailyBar cPrev = series.bars.get(j -1);
			if(j == firstMdiIdx){
				c.volumeRatio = dx;
			}else{
				// ADX = (ADX*5 + DX*2) / 7
				c.volumeRatio = cPrev.volumeRatio + (dx-cPrev.volumeRatio) * (2f / (1 + 6));
			}
			System.out.println("date ="+c.date+"/code "+series.code+" MDI+[" + j + "] = " + c.plusDi + " MDI-[" + j + "] = " + c.minusDi +
					" DX+[" + j + "] = " + c.momentum+" ADX+["+j+"] = "+c.volumeRatio);
		}
	}
	
	/**
	 *  Momentum indicator
	 * @param spread
	 */
	public void stochastic(BarSeries series,int spread){
		int size =  series.bars.size();
		if(size < spread){
			return;
		}
		// K (ma20) and D (ma60) are seeded at 50 on the first full window; J goes in ma120.
		DailyBar c0gom = series.bars.get(spread - 1);
		c0gom.ma20 = 50;
		c0gom.ma60 = 50;
		for (int j = spread; j < size; j++) {
			float []hilo=calcHiLo(series.bars, j,spread);
			DailyBar c = series.bars.get(j);
			DailyBar cPrev = series.bars.get(j-1);
			// RSV places the close within the window's low-to-high range, scaled 0 to 100.
			// A flat window keeps the previous K as RSV.
			float range = hilo[1]-hilo[0];
			float rsv = range == 0 ? cPrev.ma20 : (c.close - hilo[0]) * 100 / range;
			// e.g. a low of 10, a high of 20 and a close of 18 give RSV 80; with a previous K and
			// D of 50, K becomes 60, D becomes 53.33 and J becomes 73.33.
			c.ma20 = (cPrev.ma20 * 2)/3+rsv/3;
			c.ma60 = 2*(cPrev.ma60)/3+c.ma20/3;			
			c.ma120 = 3*c.ma20-2*c.ma60;		
		}
		
	}
	/**
	 * 最高值与最低值
	 * @param dailySeries
	 * @param fromIdx
	 * @param period
	 * @return
	 */
	public final float[] calcHiLo(ArrayList<DailyBar> dailySeries, int fromIdx, int period){
		// Returns {lowest low, highest high} over the period bars ending at fromIdx.
		float hl[] = new float[]{dailySeries.get(fromIdx).low,dailySeries.get(fromIdx).high};
		for(int i=1;i<period;i++){
			hl[0]=Math.min(dailySeries.get(fromIdx-i).low,hl[0]);
			hl[1]=Math.max(dailySeries.get(fromIdx-i).high,hl[1]);
		}
		return hl;
	}
	
	/**
	 * standard deviation
	 * @param dailySeries
	 * @param ma
	 * @param fromIdx
	 * @param period
	 * @return
	 */
	public final float calcStandardDeviation(ArrayList<DailyBar> dailySeries, float ma, int fromIdx, int period){
		double sum = 0;
		for(int i=0;i<period;i++){
			sum+=Math.pow(dailySeries.get(fromIdx-i).close-ma,2d);
		}
		// Sample deviation: the squared sum is divided by period - 1.
		sum = sum/(period-1);
		return (float)Math.sqrt(sum);
	}
	
	/**
	 *  通用算法求均线值
	 * @param vd
	 * @param n0
	 * @param n1
	 * @param n2
	 * @param dn
	 */
	public void calcAverages(BarSeries vd, int n0, int n1, int n2, int dn) {
		if(vd==null) return;
		int size = vd.bars.size();
		// Each nonzero period writes its simple average into one field (dif, dea, macd, kValue in
		// order), starting at the first full window; a period of 0 leaves that field untouched,
		// which apply uses to pick single averages.
		if (n0 > 0) {
			for (int j = n0 - 1; j < size; j++) {
				DailyBar c = vd.bars.get(j);
				c.dif = calcAverage(vd.bars, j, n0);
			}
		}
		if (n1 > 0) {
			for (int j = n1 - 1; j < size; j++) {
				DailyBar c = vd.bars.get(j);
				c.dea = calcAverage(vd.bars, j, n1);
			}
		}
		if (n2 > 0) {
			for (int j = n2 - 1; j < size; j++) {
				DailyBar c = vd.bars.get(j);
				c.macd = calcAverage(vd.bars, j, n2);
			}
		}
		if (dn > 0) {
			for (int j = dn - 1; j < size; j++) {
				DailyBar c = vd.bars.get(j);
				c.kValue = calcAverage(vd.bars, j, dn);
			}
		}
		
	}

	/**
	 * MACD: the difference of two EMAs, its EMA as the signal line, and the histogram between both.
	 */
	public void macd(BarSeries vd, int[] periods) {
		int size = vd.bars.size();
		if (size == 0) {
			return;
		}
		// Both EMAs start at the first close, so the first update leaves them unchanged and DIF
		// (stored in jValue) is 0 on bar 0.
		float ema12 = vd.bars.get(0).close, ema26 = vd.bars.get(0).close;
		// periods holds the fast, slow and signal lengths; e.g. 12 gives 2/13 as the smoothing
		// weight.
		float k12 = 2f / (periods[0] + 1), k26 = 2f / (periods[1] + 1), k9 = 2f / (periods[2] + 1);
			float[] dif = new float[size];
			float[] dea = new float[size];
			float[] macd = new float[size];
			for (int j = 0; j < size; j++) {
				DailyBar c = vd.bars.get(j);
				ema12 += (c.close - ema12) * k12;
				ema26 += (c.close - ema26) * k26;
				c.jValue = ema12 - ema26;
				if (j == 0) {
					c.macdSignal = c.jValue;
				} else {
					// The signal is an EMA of DIF seeded with the first DIF, and the histogram is
					// DIF minus the signal.
					c.macdSignal = vd.bars.get(j - 1).macdSignal + k9 * (c.jValue - vd.bars.get(j - 1).macdSignal);
				}
				c.macdHistogram = c.jValue - c.macdSignal;
			}
		
	}

	public final float[] calcDirectionalMovement(ArrayList<DailyBar> dailySeries, int index){
		float[] directionalMt = new float[]{0,0}; // +MT, -MT
		float diffHighPrev = dailySeries.get(index).high-dailySeries.get(index-1).high;
		float diffLowPrev = dailySeries.get(index).low-dailySeries.get(index-1).low;
		// Returns {+DM, -DM} against the previous bar, so index must be at least 1, and at most
		// one entry is nonzero. When the two moves are equal the down move wins; e.g. a high up 2
		// and a low down 3 give {0, 3}.
		if(diffHighPrev>0 && diffLowPrev>=0){ //if diffHighPrev > 0,then : +MT = diffHighPrev, -MT = 0
			directionalMt[0] = diffHighPrev;
			directionalMt[1] = 0;
		}else if(diffHighPrev<=0 && diffLowPrev<0){ //if diffLowPrev < 0,then : +MT = 0; -MT = -diffLowPrev
			directionalMt[0] = 0;
			directionalMt[1] = -1f*diffLowPrev;
		}else if(diffHighPrev>0 && diffLowPrev<0){
			//both moves present,compare diffHighPrev with -1*diffLowPrev,bigger wins.
			if(diffHighPrev>-1f*diffLowPrev){ // diffHighPrev win
				directionalMt[0] = diffHighPrev;
				directionalMt[1] = 0;
			}else{// -1f*diffLowPrev win
				directionalMt[0] = 0;
				directionalMt[1] = -1f*diffLowPrev;
			}
		}else{//diffHighPrev<=0 && diffLowPrev>=0.
			directionalMt[0] = 0;
			directionalMt[1] = 0;
		}
		return directionalMt;
	}

	/**
	 * Ratio of the summed gains to the summed losses over the period.
	 */
	public final float calcRsiSum(ArrayList<DailyBar> dailySeries, int index, int period) {
		float sumUp = 0;
		float sumDown = 0;
		// Sums period - 1 close changes covering bars index-period+2 to index; an unchanged close
		// adds 0 to the losses.
		for(int i=0;i<period-1;i++){
			DailyBar c = dailySeries.get(index-i);
			DailyBar cPrev = dailySeries.get(index-i-1);
			if (c.close > cPrev.close) {
				sumUp += c.close - cPrev.close;
				System.out.println(c.date+":"+c.close+"-"+cPrev.close+"="+(c.close - cPrev.close));
			}else {
				sumDown += cPrev.close - c.close ;
				System.out.println(c.date+":"+c.close+"-"+cPrev.close+"="+(c.close - cPrev.close));
			}
		}
		System.out.println("up="+sumUp+",down="+sumDown);
		// With no losses Java float division gives Infinity, and RSI then becomes 100; with no
		// changes at all it gives NaN.
		return sumUp / sumDown;
	}
	public void rsi(BarSeries vd, int period0, int period1, int period2) {
		int size = vd.bars.size();
		for (int j = period0; j < size; j++) {
			DailyBar c = vd.bars.get(j);
			// e.g. gains of 3 against losses of 1 give a ratio of 3 and an RSI of 100 - 25 = 75.
			c.rsi6 = 100f - 100f / (1 + calcRsiSum(vd.bars, j, period0));
			System.out.println("RSI1="+c.rsi6);
		}
		for (int j = period1; j < size; j++) {
			DailyBar c = vd.bars.get(j);
			c.rsi12 = 100f - 100f / (1 + calcRsiSum(vd.bars, j, period1));
		}
		for (int j = period2; j < size; j++) {
			DailyBar c = vd.bars.get(j);
			 c.rsi24 = 100f - 100f / (1 + calcRsiSum(vd.bars, j, period2));
		}
	}
	
	/**
	 * 抛物线指标(SAR)：停止和反轉指標。
	 */
	public void parabolicSar(BarSeries vd, float initialAccFactor,float accFactorResetVal){
		int size = vd.bars.size();
		if(size<2){
			return;
		}
		// The SAR starts at the first bar that sets a direction against the bar before it; with no
		// such bar nothing is written.
		int[] postTrends = findTrend(vd.bars,1);
		if (postTrends == null) {
			return;
		}
		boolean bullTrend = (postTrends[0] == 1);
		DailyBar cpio = vd.bars.get(postTrends[1]);
		DailyBar spio = vd.bars.get(postTrends[1]-1);
		float spioHiLo = 0f;
		float af = initialAccFactor;
		if(bullTrend){ // bull,take the high as extreme point and set the sar value to the low of the previous bar.
			spioHiLo = cpio.high;
			// The SAR lives in turnoverRate; the start bar takes the previous bar's low in a bull
			// trend or high in a bear trend, and its own high or low becomes the extreme point.
			cpio.turnoverRate = spio.low;
		}else{
			spioHiLo = cpio.low;
			cpio.turnoverRate = spio.high;
		}
		for(int i=postTrends[1]+1;i<size;i++){
			DailyBar cpi = vd.bars.get(i);
			DailyBar cpi_1 = vd.bars.get(i-1);
			float sar = 0f;
			if(bullTrend){
				if(cpi.high>spioHiLo){ //找到最高点
					// Each new extreme raises the acceleration factor by one step, up to
					// accFactorResetVal.
					af+=initialAccFactor;
					if(af>accFactorResetVal){
						af=accFactorResetVal;
					}
					spioHiLo = cpi.high;
				}
				// e.g. a previous SAR of 10, an extreme of 12 and a factor of 0.02 give a SAR of
				// 10.04.
				sar = cpi_1.turnoverRate+(spioHiLo-cpi_1.turnoverRate)*af;
				// If the SAR crosses the bar's low, the trend flips: the SAR becomes the old
				// extreme, the extreme becomes this bar's low, and the factor resets.
				if(sar>cpi.low){ // trend changing from bull to bear.
					bullTrend =  false;
					af = initialAccFactor;
					cpi.turnoverRate = spioHiLo;
					spioHiLo = cpi.low;
					continue;
				}
			}else{ // bear
				if(cpi.low<spioHiLo){ // 找到最低点
					af+=initialAccFactor;
					if(af>accFactorResetVal){
						af=accFactorResetVal;
					}
					spioHiLo = cpi.low;
				}
				sar = cpi_1.turnoverRate+(spioHiLo-cpi_1.turnoverRate)*af;
				if(sar<cpi.high){ // trend changing from bear to bull.
					bullTrend =  true;
					af = initialAccFactor;
					cpi.turnoverRate = spioHiLo;
					spioHiLo = cpi.high;
					continue;
				}
			}
			cpi.turnoverRate = sar;
		}
	}
	public final float calcTrueRange(ArrayList<DailyBar> dailySeries, int index){
		float tr0 = dailySeries.get(index).high-dailySeries.get(index).low;
		float tr1 = Math.abs(dailySeries.get(index).low-dailySeries.get(index-1).close);
		float tr2 = Math.abs(dailySeries.get(index).high-dailySeries.get(index-1).close);
		// Returns the largest of the bar's own range and its distances from the previous close;
		// index must be at least 1.
		if(tr0>tr1){
			if(tr0>tr2){
				return tr0;
			}else{
				return tr2;
			}
		}else{ // tr0<=tr1
			if(tr1>tr2){
				return tr1;
			}else{
				return tr2;
			}
		}
	}

	public final int[] findTrend(ArrayList<DailyBar> dailySeries, int index) {
		DailyBar pio = dailySeries.get(index - 1);
		DailyBar cio = dailySeries.get(index);
		int[] postionTrend = new int[2];
		// A higher high and higher low mean up, and a lower high and lower low mean down. An
		// inside bar counts as up, and any other bar moves the search one bar on, returning null
		// at the end of the series.
		if (cio.high > pio.high && cio.low > pio.low) { // uptrend
			postionTrend[0] = 1;
			postionTrend[1] = index;
		}else if (cio.high < pio.high && cio.low < pio.low) { // bear
			postionTrend[0] = 0;
			postionTrend[1] = index;
		}else if (cio.high < pio.high && cio.low > pio.low) {
			postionTrend[0] = 1;
			postionTrend[1] = index;
		}else {
			if (index + 1 >= dailySeries.size()) {
				return null;
			}
			return findTrend(dailySeries, index + 1);
		}
		return postionTrend;
	}
	
	public void dispatchIndicators(BarSeries barSeries,IndicatorConfig config){
		if(barSeries==null){
			return;
		}
		// Runs the calculations in the order of the codes; unknown codes are skipped.
		for(int i=0;i<IndicatorConfig.pairIndices.length;i++){
			switch (IndicatorConfig.pairIndices[i]) {
			case 1:
					calcAverages(barSeries, config.maPeriods[0],config.maPeriods[1],config.maPeriods[2], config.maPeriods[3]);
				break;
			case 2:
				macd(barSeries, config.macdPeriods);
				break;
			case 3:
				rsi(barSeries,config.rsiPeriods[0], config.rsiPeriods[1],config.rsiPeriods[2]);
				break;
			case 4:
				directionalIndex(barSeries);
				break;
			case 5:
				// config.threshold is the acceleration step and 0.2 its cap.
				parabolicSar(barSeries, config.threshold, 0.2f);
				break;
			case 6:
				bollingSine(barSeries,  config.windowSize);
				break;
			case 7:
				stochastic(barSeries,  config.signalPeriod);
				break;
			default:
				break;
			}
		}
	}
	public void apply(BarSeries lineSerie,IndicatorConfig config) {
		if(lineSerie==null){
			return;
		}
		int size = lineSerie.bars.size();
		// dValue is filled from index 9; MarketStateClassifier.trendDirection reads it.
		for (int j = 10 - 1; j < size; j++) {
			DailyBar c = lineSerie.bars.get(j);
			c.dValue = calcAverage(lineSerie.bars, j, 10);
		}
		// startIndex picks the indicator group and endIndex its periods. An endIndex outside 1 to
		// 6 leaves maPeriods or macdPeriods as they were, and for group 5 also leaves pairIndices
		// as it was.
		switch (config.startIndex) {
		case 0: // moving averages and macd
			config.maPeriods = new int[] { 5,10,20,30 };
			IndicatorConfig.pairIndices = new int[]{1,2};
			break;
		case 1:
			switch (config.endIndex) {
			case 1:
				config.maPeriods = new int[] { 0,10,0,0 };
				break;
			case 2:
				config.maPeriods = new int[] { 0,0,20,0 };
				break;
			case 3:
				config.maPeriods = new int[] { 0,0,0,30 };
				break;
			case 4:
				config.maPeriods = new int[] { 5,13,0,0 };
				break;
			case 5:
				config.maPeriods = new int[] { 0,12,26,0 };
				break;
			case 6:
				config.maPeriods = new int[] { 0,10,0,30 };
				break;
			}
			IndicatorConfig.pairIndices = new int[]{1,2};
			break;
		case 2: // macd
			// endIndex 1 to 3 give MACD periods 5, 13, 9, and 4 to 6 give 12, 26, 9.
			switch (config.endIndex) {
			case 1:
				config.macdPeriods = new int[] {5,13,9};
				break;
			case 2:
				config.macdPeriods = new int[] {5,13,9};
				break;
			case 3:
				config.macdPeriods = new int[] {5,13,9};
				break;
			case 4:
				config.macdPeriods = new int[] {12,26,9};
				break;
			case 5:
				config.macdPeriods = new int[] {12,26,9};
				break;
			case 6:
				config.macdPeriods = new int[] {12,26,9};
				break;
			}
			IndicatorConfig.pairIndices = new int[]{1,2};
			break;
		case 3:
			IndicatorConfig.pairIndices = new int[]{1,3};
			break;
		case 4:
			IndicatorConfig.pairIndices = new int[]{1,4};
			break;
		case 5:
			switch (config.endIndex) {
			case 1:
				config.threshold = 0.02f;
				IndicatorConfig.pairIndices = new int[]{5};
				break;
			case 2:
				config.threshold = 0.01f;
				IndicatorConfig.pairIndices = new int[]{5};
				break;
			case 3:
				config.threshold = 0.05f;
				IndicatorConfig.pairIndices = new int[]{5};
				break;
			case 4:
				config.threshold = 0.02f;
				IndicatorConfig.pairIndices = new int[]{5};
				break;
			case 5:
				config.threshold = 0.02f; 
				IndicatorConfig.pairIndices = new int[]{5,4};
				break;
			case 6:
				config.threshold = 0.02f; 
				IndicatorConfig.pairIndices = new int[]{5,2};
				break;
			}
			break;
		case 6:
			IndicatorConfig.pairIndices = new int[]{6};
			break;
		case 7:
			IndicatorConfig.pairIndices = new int[]{1,7};
			break;
		default:
			IndicatorConfig.pairIndices = new int[]{1};
			break;
		}
		// The signal rules run after the indicators, so they see this call's values.
		dispatchIndicators(lineSerie, config);
		applySignals(lineSerie,config);
	}

	/**
	 * Computes the indicators the screens selected in IndicatorConfig.pairIndices, leaving the
	 * selection as it is (apply rewrites it for a signal rule group).
	 */
	public void calculate(BarSeries lineSerie, IndicatorConfig config) {
		dispatchIndicators(lineSerie, config);
	}

	public void applySignals(BarSeries lineSerie, IndicatorConfig config) {
		if(extraRunner==null){
			this.extraRunner = new SignalRules();
		}
		extraRunner.applyRule(lineSerie,config);
	}
}

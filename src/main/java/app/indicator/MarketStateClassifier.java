/*
 * Sorts a value into levels 1 to 3, or -1 when it reaches no level, by comparing it with
 * thresholds scaled from bars 150 to 299 of the series. classify picks the scheme: a value of 1 or
 * more goes to classifyBand, and a smaller one goes to a low or high regime set depending on
 * config.startIndex. Each regime asks trendDirection whether that window is swinging, falling or
 * rising, and passes its own thresholds to classifyWide, classifyTrend or classifyRange. Every
 * path reads fixed indexes, so the series needs at least 300 bars. trendDirection also reads
 * dValue, which TrendIndicators.apply fills with a 10-bar close average.
 */
package app.indicator;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

/**
 * Classifies a value against bars 150 to 299 of the series into levels 1 to 3, or -1 when no level is reached.
 *
 */
public class MarketStateClassifier {
	public static MarketStateClassifier instance;
	/**
	 * Lazily creates one shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static MarketStateClassifier getInstance(){
		if(instance==null){
			instance = new MarketStateClassifier();
		}
		return instance;
	}
	
	/**
	 * Average performence
	 * @param series
	 * @param evaVal
	 * @param low
	 * @param mid
	 * @param high
	 * @return
	 */
	public final int classifyWide(BarSeries series,float evaVal,float low,
			float mid, float high) {
		DailyBar tailBar= series.bars.get(300 - 1);
		DailyBar headBar= series.bars.get(300 / 2);
		// Relative close change from bar 150 to bar 299, added to each threshold; e.g. closes 10
		// then 11 give 0.1, so with high 0.2 a level of 3 needs evaVal above 0.3; only positive
		// evaVal can reach a level.
		float rangeExpand = (tailBar.close-headBar.close)/headBar.close;
		if (evaVal>0 && evaVal > (high+rangeExpand)) {
			return 3;
		} else if (evaVal>0&&evaVal > (mid+rangeExpand)) {
			return 2;
		} else if (evaVal>0&&evaVal > (low+rangeExpand)) {
			return 1;
		}
		return -1;
	}
	/**
	 * Bolin performance. 
	 * @param series
	 * @param evaVal
	 * @param mid
	 * @param high
	 * @return
	 */
	public final int classifyBand(BarSeries series,float evaVal,
			float mid, float high) {
		float max = 0f;
		float min = Float.MAX_VALUE;
		for(int i=300/2;i<300;i++){
			max=Math.max(series.bars.get(i).close,max);
			min = Math.min(series.bars.get(i).close,min);
		}
		// Relative width of the close range over bars 150 to 299; e.g. max 12 and min 10 give 0.2,
		// so with high 0.5 a level of 3 needs evaVal above 0.1.
		float rangeExpand = (max-min)/min;
		if (evaVal > high*rangeExpand) {
			return 3;
		} else if (evaVal > mid*rangeExpand) {
			return 2;
		} else{ 
			return 1;
		} 
	}
	public int classify(float confidence,BarSeries series, IndicatorConfig config) {
		int mode = -1;
		// Values of 1 or more are rated against the band width; smaller ones go to the regime set,
		// and startIndex 0 or below picks the lower thresholds.
		if(config.startIndex<1){
			if(confidence>=1d){
				mode = this.classifyBand(series,confidence, 0.3f,0.5f);
			}else{
				mode = this.classifyLowRegime(series, confidence);
			}
		}else{
			if(confidence>=1d){
				mode = this.classifyBand(series,confidence, 0.6f,0.7f);
			}else{
				mode = this.classifyHighRegime(series, confidence);
			}
		}
		return mode;
	}
	
	public final int classifyTrend(BarSeries series,float evaVal,float low,
			float mid, float high) {
		DailyBar tailBar= series.bars.get(300 - 1);
		DailyBar headBar= series.bars.get(300 / 2);
		float halfRangeExpand = (tailBar.close-headBar.close)/headBar.close;
		float absHalfRange = Math.abs(halfRangeExpand);
		// Thresholds are the signed change plus a multiple of its size; e.g. closes 10 then 9 give
		// -0.1, so with high 0.8 a level of 3 needs evaVal above -0.02.
		if (evaVal >  (halfRangeExpand+high*absHalfRange)) {
			return 3;
		} else if (evaVal >  (halfRangeExpand+mid*absHalfRange)) {
			return 2;
		} else if (evaVal > (halfRangeExpand+low*absHalfRange)) {
			return 1;
		} 
		return -1;
	}
	public final int classifyRange(BarSeries series,float evaVal,float low,
			float mid, float high) {
		float max = 0f;
		float min = Float.MAX_VALUE;
		for(int i=300/2;i<300;i++){
			max=Math.max(series.bars.get(i).close,max);
			min = Math.min(series.bars.get(i).close,min);
		}
		float rangeExpand = (max-min)/min;
		// The checks run from the highest threshold down, so the first one passed gives the level.
		if (evaVal > high*rangeExpand) {
			return 3;
		}
		if (evaVal > mid*rangeExpand) {
			return 2;
		}
		if (evaVal > low*rangeExpand) {
			return 1;
		}
		return -1;
	}
	public final int classifyHighRegime(BarSeries series,float evaVal){
		int mode;
		int direction = trendDirection(series);
		// direction 1 (rising) uses the range width, 0 (swinging) the shifted change, and -1
		// (falling) the scaled change.
		switch(direction){
		case 1:
			mode = classifyRange(series,evaVal,0.4f,0.6f, 0.8f);
			break;
		case 0:
			mode= classifyWide(series,evaVal, 0.05f,0.15f, 0.2f);
			break;
		case -1: {
			mode = classifyTrend(series,evaVal,0.5f,0.7f, 0.8f);
		}
			break;
		default:
			mode=-1;
		}
		return mode;
	}
	public final int classifyLowRegime(BarSeries series,float evaVal){
		int mode;
		int direction = trendDirection(series);
		switch(direction){
		case 1:
			mode = classifyRange(series,evaVal,0.25f,0.4f, 0.5f);
			break;
		case 0:
			mode= classifyWide(series,evaVal, 0.0f,0.05f, 0.1f);
			break;
		case -1: {
			mode = classifyTrend(series,evaVal,0.25f,0.35f, 0.45f);
		}
			break;
		default:
			mode=-1;
		}
		return mode;
	}
	public final int trendDirection(BarSeries series){
		int direction = 0;
		int maCrossCounter = 0;
		// Counts bars whose dValue is a strict local peak or trough against both neighbours; index
		// 150 reads bar 149.
		for(int i=300/2;i<300-1;i++){
			if((series.bars.get(i).dValue<series.bars.get(i+1).dValue) && (
					series.bars.get(i).dValue<series.bars.get(i-1).dValue)
				|| series.bars.get(i).dValue>series.bars.get(i+1).dValue &&
				series.bars.get(i).dValue>series.bars.get(i-1).dValue ){
				maCrossCounter++;
			}
		}
		float maxClose = 0f;
		float minClose = Float.MAX_VALUE;
		int gnd =0;
		int bottomCount = 0;
		for(int i=300/2;i<300;i++){
			maxClose=Math.max(series.bars.get(i).close,maxClose);
			minClose = Math.min(series.bars.get(i).close,minClose);
			// Counts falling and non-falling dValue steps over 150 bars; a step with no change
			// counts as up.
			if(series.bars.get(i).dValue<series.bars.get(i-1).dValue){
				gnd++; //down
			}else{
				bottomCount++; //up
			}
		}
		float te = (float)gnd/(float)(300/2);
		// More than 30 turning points means swinging. Otherwise the window counts as falling when
		// over 55% of steps fall and the lowest close lies further below bar 150 than the highest
		// close lies above it, and as rising in the mirrored case; anything else stays 0.
		if(maCrossCounter>30){ // frequent cross average value
			//swing
			direction = 0; //不处理
		}else if(te>0.55 && (maxClose-series.bars.get(150).close)<(series.bars.get(150).close-minClose)){//continuely down
			direction = -1;
		}else if(((float)bottomCount/(float)(300/2))>0.55 && (maxClose-series.bars.get(150).close)>(series.bars.get(150).close-minClose)){// up 
			direction = 1;
		}
		return direction;
	}
}

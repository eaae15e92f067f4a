/*
 * Grades a gain ratio against a fixed window of bars to give LEVEL_1 to LEVEL_3 or NO_PASS. judge
 * picks a path: ratios of 1 or more go to OverHundred, and smaller ratios first get a trend from
 * judgeTrend. The chosen grader then compares the ratio with thresholds scaled by that trend's
 * price move. The code reads bars 149 to 299, so it needs at least 300 bars, and judgeTrend needs
 * judgeMA10, which AnalyzeManager.analyzeIndexSchool fills.
 */
package com.norvoto.app.stock;

import com.norvoto.app.stock.elements.StockHisObject;

public class JudgeManager {
					// desc :  判定 向上 幅度的 程度
	public static final int  NO_PASS  = -1;
					//判断历史最高点、最低点所用到的元素下标
	public static final int  STARTPOS = 150;
	public static final int   MAXLEN = 300;
	
					// 上涨级别
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	private static final float   percent = 0.5f; 
	private static JudgeManager instance;
	
	public static JudgeManager getInstance(){
		
		if( instance == null ){
			instance = new JudgeManager(); 
		}
		
		return instance;
	}
	
	/**
	 * 判定趋势涨幅
	 * @param ratio 涨幅
	 * @return int
	 */
	public int judge(float ratio, StockHisObject obj ,StockRequest req){
		// bigLevel below 1 uses lower thresholds throughout. For ratios of 1 or more, OverHundred
		// gets 0.3/0.5 there and 0.6/0.7 otherwise.
		if(req.bigLevel < 1){
			if( ratio >= 1){
				return OverHundred(obj,ratio,0.3f,0.5f);
			}else 
				return judgePerformanceLevel1(obj,ratio);
		}else{
			if(ratio >= 1){
				return OverHundred(obj,ratio,0.3f+0.3f,0.7f);
			}
			return judgePerformance(obj,ratio);
		}
		
	}
						// down -1 , normal 0 , up 1
	private int judgeTrend(StockHisObject obj){
		// dis counts turning points of judgeMA10 in bars 150 to 298. A trend is reported only with
		// at most 30 of them, and only if over 55% of the 150 bars move one way. For example, 90
		// falling bars give 0.6.
		int len = MAXLEN -1;
				
		int dis=0;
		int index = STARTPOS;
		while(index < len) {
			
			 if(		(obj.tickets.get(index).judgeMA10 <obj.tickets. get(index+1).judgeMA10 &&
					 obj.tickets.get(index).judgeMA10 <obj.tickets.get(index-1).judgeMA10)
					 
					 ||
					
					 (obj.tickets.get(index).judgeMA10 >obj.tickets.get(index+1).judgeMA10 &&
					  obj.tickets.get(index).judgeMA10 >obj.tickets.get(index-1).judgeMA10)
				){
				dis+=1;
				
				}
			
			 	index++;
			
			
		}
		
		float max = 0f ;
		float min = Float.MAX_VALUE;
		index = STARTPOS;
		int down=0;
		int up=0;
		while(index < MAXLEN ) {
			max = Math.max(obj.tickets.get(index).close, max);
			min = Math.min(obj.tickets.get(index).close, min);
			
			if(obj.tickets.get(index).judgeMA10 < obj.tickets. get(index-1).judgeMA10){
				down+= 1;
			}else{
				up +=1;
			}
			
			index++;
		}
		
		if(dis <= 30 ){
			
			// A downtrend also needs the start close to sit further above the window's lowest
			// close than below its highest.
			if(down/150f > 0.55 && max -  obj.tickets.get(STARTPOS).close <   obj.tickets.get(STARTPOS).close-min){
				
				return -1;
			
			}else if(up/150f > 0.55 && (max -  obj.tickets.get(STARTPOS).close   >   obj.tickets.get(STARTPOS).close-min)){
				
				return 1;
			
			}

		}
			
		return 0;
	}
	private int judgePerformance(StockHisObject obj, float ratio) {
		int dir = judgeTrend(obj);
		switch(dir){
			case 1:	//上涨
					return judgeMaxMin(obj,ratio,0.4f,0.6f,0.8f);
			case 0: // 震荡
					return JudgedChoppyMarket(obj, ratio,0.05f,0.15f,0.2f);
			case -1://下跌低位  见底
					return judgeDownLowMarket(obj, ratio,0.5f,0.7f,0.8f);
			default:
					return NO_PASS;
			}
	}
	private int judgePerformanceLevel1(StockHisObject obj, float ratio) {
		
		int dir = judgeTrend(obj);
		switch(dir){
			case 1:	//上涨
					return judgeMaxMin(obj, ratio, 0.25f, 0.4f, 0.5f);
			case 0: //震荡
					return JudgedChoppyMarket(obj, ratio, 0.0f,0.05f+0,0.1f);
			case -1://下跌低位  见底
					return judgeDownLowMarket(obj, ratio,0.25f,0.35f,0.45f);
			default:
					return NO_PASS;
		}
	}
			
	//	终点相差极大值 
	private int judgeMaxMin(StockHisObject obj,float ratio,float level1,float level2,float level3){
		float max = 0f ;
		float min = Float.MAX_VALUE;
		
		for(int i=STARTPOS;i<MAXLEN;i++){
			
			max = Math.max(obj.tickets.get(i).close, max);
			min = Math.min(obj.tickets.get(i).close, min);
		}
		
		// The window range is (max-min)/min. For example, min 10 and max 15 give 0.5, so levels
		// 0.4/0.6/0.8 need ratios above 0.2/0.3/0.4, and 0.35 returns LEVEL_2.
		float diff =( max - min)/min;
		if(ratio > level3*diff){
			return LEVEL_3;
		}
		else if(ratio > level2*diff){
			return LEVEL_2;
		}else if(ratio > diff*level1  ){
			return LEVEL_1;
		}
		
		return NO_PASS;
	}

	//仅仅判断终点高点	最大点
	private int judgeDownLowMarket(StockHisObject obj,float ratio,float level1,float level2,float level3){
		// diff is the window return from bar 150 to bar 299. The threshold is level*|diff| + diff.
		// For example, diff -0.2 with level 0.8 gives -0.04.
		float diff = (obj.tickets.get(299).close - obj.tickets.get(STARTPOS).close) / obj.tickets.get(STARTPOS).close;
		
		return ratio > level3*Math.abs(diff) + diff? LEVEL_3:
			   ratio > level2*Math.abs(diff) + diff? LEVEL_2:
			   ratio > (level1*Math.abs(diff) + diff)? LEVEL_1:NO_PASS;
	}

	
	// 调整差值 
	private int JudgedChoppyMarket(StockHisObject obj,float ratio,float level1,float level2,float level3){
		// A non-positive ratio always returns NO_PASS. The literals 3, 2 and 1 match LEVEL_3,
		// LEVEL_2 and LEVEL_1.
		float diff = (obj.tickets.get(299).close - obj.tickets.get(STARTPOS).close) / obj.tickets.get(STARTPOS).close;
		
		return ratio > 0 && ratio > level3 + diff ? 3 : 
			   ratio > 0 && ratio > level2 + diff ? 2 :
			   ratio > 0 && ratio > level1 + diff ? 1 : NO_PASS;
	}
		
	
	// max高点 各个级别
	private int OverHundred(StockHisObject obj,float ratio,float level2,float level3){

		// Same range test as judgeMaxMin, but with no lowest level: anything that misses level2
		// returns LEVEL_1, never NO_PASS.
		float max = 0f ;
		float min = Float.MAX_VALUE;
				
		for(int i=STARTPOS;i<MAXLEN;i++){
					
				max = Math.max(obj.tickets.get(i).close, max);
				min = Math.min(obj.tickets.get(i).close, min);
		}
				
		float diff =( max - min)/min;
		if(ratio > level3*diff){
			return LEVEL_3;
		}
		else if(ratio > level2*diff){
			return LEVEL_2;
		}
		return LEVEL_1;
	}

}

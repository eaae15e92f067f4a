/*
 * Computes technical indicators over a list of price bars and writes each result into fields of
 * the bars themselves. The entry point analyzeIndexSchool first fills a 10-bar close average, then
 * uses the request's bigLevel and smallLevel to set indicator parameters on the request and the
 * static StockRequest.indexs array, which every request shares. analyzeIndex then runs one
 * calculation per code in that array, and getBSPoint hands the same data and request to a
 * BSPointManager. Most indicators leave bars before their warm-up index untouched.
 */
package com.norvoto.app.stock;

import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

import java.util.ArrayList;

public class AnalyzeManager {

	private BSPointManager BSManager;
	
	/**
	 * One shared instance, created lazily on the first getInstance call and reused after that.
	 */
	private static AnalyzeManager instance ;
	
	public static AnalyzeManager getInstance(){
		if(instance == null)
			instance = new AnalyzeManager();
		return instance;
	}
	 public void getBSPoint(StockHisObject obj ,StockRequest req){
		 // The BSPointManager is created on first use and then reused for every later call on this
		 // instance.
		 if(BSManager == null)
			 BSManager = new BSPointManager();
		 BSManager.analyzeBS(obj, req);
	 }
	
	
	/**
	 * 依等级进行指标分析
	 * @param data
	 * @param req
	 */
	public void analyzeIndexSchool(StockHisObject data , StockRequest req){
		// A null data object skips everything, including the buy/sell step. judgeMA10 is filled
		// from index 9 because a 10-bar average ending at bar i reads bars i-9 to i.
		if(data == null) 
			return;
		int len = data.tickets.size();
		for(int i=9;i<len;i++){
		   data.tickets.get(i).judgeMA10= AVG(data.tickets,i,10);
		}
		
		// Each level writes the static StockRequest.indexs, so the last call decides which
		// indicators analyzeIndex runs for everyone. When a smallLevel matches no inner case,
		// req.ma, req.macd or req.sar keep whatever values they already had.
		switch(req.bigLevel){
			case 0:
				req.ma = new int[]{5,10,20,30};
				StockRequest.indexs = new int[]{1,2};
				break;
			case 1:
					switch(req.smallLevel){
						case 1:
							req.ma = new int[]{0,10,0,0};
							break;
						case 2:
							req.ma = new int[]{0,0,20,0};
							break;
						case 3:
							req.ma = new int[]{0,0,0,30};
							break;
						case 4:
							req.ma = new int[]{5,13,0,0};
							break;
						case 5:
							req.ma = new int[]{0,12,26,0};
							break;
						case 6:
							req.ma = new int[]{0,10,0,30};
							break;
						
					}
					StockRequest.indexs = new int[]{1,2};
					break;
			case 2:
					switch(req.smallLevel){
					case 1:
					case 2:
					case 3:
							req.macd = new int[]{5,13,9};	
							break;
					case 4:
					case 5:
					case 6:
							req.macd = new int[]{12,26,9};	
							break;
					}
					
					StockRequest.indexs = new int[]{1,2};
					break;
			case 3:
					StockRequest.indexs = new int[]{1,3};
					break;
			case 4:
					StockRequest.indexs = new int[]{1,4};
					break;
			case 5:
					switch(req.smallLevel){
					case 1:
							req.sar=0.02f;
							StockRequest.indexs = new int[]{5};
							break;
					case 2:	
							req.sar=0.01f;
							StockRequest.indexs = new int[]{5};
							break;
					case 3:
							req.sar=0.05f;
							StockRequest.indexs = new int[]{5};
							break;
					
					case 4:
							req.sar=0.02f;
							StockRequest.indexs = new int[]{5};
							break;
							
					case 5:
							req.sar=0.02f;
							StockRequest.indexs = new int[]{5,4};
							break;
					
					case 6:
							req.sar=0.02f;
							StockRequest.indexs = new int[]{5,2};
							break;
					}					
					break;
			case 6:
					StockRequest.indexs = new int[]{6};
					break;
			case 7:
					StockRequest.indexs = new int[]{1,7};
					break;
			default:	
					 StockRequest.indexs = new int[]{1};
		}
		analyzeIndex(data,req); //指标计算
		
		getBSPoint(data,req);
	 }
	
	/**
	 * 指标分析
	 * @param data
	 * @param req
	 */
	public void analyzeIndex(StockHisObject data , StockRequest req){
		// Codes map as 1 MA, 2 MACD, 3 RSI, 4 DMI, 5 SAR, 6 Bollinger, 7 KDJ. A code outside 1 to
		// 7 is skipped. The order of codes in indexs sets the order of the calculations.
		if(data == null) 
			return;
		for(int i=0;i<StockRequest.indexs.length;i++){
			switch(StockRequest.indexs[i]){
				case 1:
					MA(data,req.ma[0],req.ma[1],req.ma[2],req.ma[3]);
					break;
				case 2:
					MACD(data,req.macd);
					break;				
				case 3:
					RSI(data,req.rsi[0],req.rsi[1],req.rsi[2]);
					break;
				case 4:
					DMI(data);
					break;
				case 5:
					SAR(data, req.sar, 0.2f);
					break;
				case 6:
					BollingerBands(data, req.boll);
					break;				
				case 7:
					KDJ(data, req.kdj);
					break;
				
			
			
			}
		}
		
	}
	
	/**
	 * 移动平均线
	 * @param data
	 */
	public void MA(StockHisObject data , int ma5 , int ma10 , int ma20 , int ma30){
		
		// A period of 0 skips its field, so bars keep values from earlier runs. For example,
		// {0,10,0,0} recomputes only MA10.
		if(data == null) 
			return;
		int len = data.tickets.size();
		if(ma5 > 0)
		for(int i=ma5-1;i<len;i++){
			data.tickets.get(i).MA5 = AVG(data.tickets,i,ma5);	
		}
		
		if( ma10 > 0)
		for(int i=ma10-1;i<len;i++){
			data.tickets.get(i).MA10 = AVG(data.tickets,i,ma10);	
		}
		
		if( ma20 > 0)
		for(int i=ma20-1;i<len;i++){
			data.tickets.get(i).MA20 = AVG(data.tickets,i,ma20);	
		}
		if( ma30 > 0)	
		for(int i=ma30-1;i<len;i++){
			data.tickets.get(i).MA30 = AVG(data.tickets,i,ma30);	
		}
	}
	
	/**
	 * Entries before index ma-1 stay 0 because the array starts zeroed.
	 */
	private float[] MA_N(StockHisObject data , int ma){
		
		int len = data.tickets.size();
		float[] result = new float[len];
		for(int i=ma-1;i<len;i++){
			result[i] = AVG(data.tickets,i,ma);	
		}
		return result;
	}
		
	/**
	 * 平均值计算
	 * @param tickets
	 * @param from
	 * @param range
	 * @return float
	 */
	private float AVG( ArrayList<TicketElement> tickets  , int from , int range){
		// Averages close over range bars ending at from, counting backwards, so from must be at
		// least range-1. For example, closes 1, 2, 3 with from=2 and range=3 give 2.
		float sum =0.0f;
		
		for(int i=0;i<range;i++){
			sum += tickets.get(from-i).close;
		}
		return sum/(float)range;
	}
	
	/**
	 * MACD 指数平滑移动平均线
	 * @param data
	 * @param mac
	 */
	public void MACD(StockHisObject data , int[] mac){
		// mac holds {fast, slow, signal} periods and needs at least one bar. Seeding both EMAs
		// with the first close makes bar 0 give DIF, DEA and MACD all 0.
		int len = data.tickets.size();
		
		float EMA12 = data.tickets.get(0).close;
		float EMA26 = data.tickets.get(0).close;
		
		TicketElement curTicket ;
		TicketElement lastTicket ;
		
		// The smoothing factor is 2/(n+1). For example, n=12 gives 2/13, about 0.154.
		float alpha12 = 2.0f/(float)(mac[0]+1);
		float alpha26 = 2.0f/(float)(mac[1]+1);
		float alpha9 = 2.0f/(float)(mac[2]+1);
		
		float[] DIF = new float[len];
		float[] DEA = new float[len];
		float[] MACD = new float[len];
		
		for(int i=0;i<len;i++){
			curTicket = data.tickets.get(i);
			EMA12 = EMA12 + (curTicket.close - EMA12) * alpha12;
			EMA26 = EMA26 + (curTicket.close - EMA26) * alpha26;
			
			curTicket.DIF = EMA12 - EMA26 ;         
			
			if( i==0){
					curTicket.DEA = curTicket.DIF;
			} 
			else {
				lastTicket = data.tickets.get(i-1);              
				// DEA is an EMA of DIF that reads the previous bar's DEA, so the bars must be
				// processed in order.
				curTicket.DEA = lastTicket.DEA + (curTicket.DIF - lastTicket.DEA) * alpha9;
				
			}
			curTicket.MACD = curTicket.DIF-curTicket.DEA;
		}
	}
	/**
	 * 相强弱指标
	 * @param data
	 * @param rsi1 - rsi3
	 */
	public void RSI(StockHisObject data , int rsi1 ,int rsi2 , int rsi3){
		
		// Each loop starts at its period so that RS, which also reads bar j-1, never goes below
		// index 0.
		int len = data.tickets.size();
		TicketElement curTicket ;
		
		for(int i=rsi1;i<len;i++)
		{
			curTicket = data.tickets.get(i);		
			// RS is the ratio of gains to losses, and 100 - 100/(RS+1) maps it into the range 0 to
			// 100. With no losses, float division gives an infinite RS, so RSI becomes 100.
			curTicket.RSI1 = 100.0f - 100.0f/(RS(data.tickets,i,rsi1) + 1.0f) ;  
			System.out.println("RSI1="+curTicket.RSI1);
		}	
		
		for(int i=rsi2;i<len;i++)
		{
			curTicket = data.tickets.get(i);
		
			curTicket.RSI2 = 100.0f - 100.0f/(RS(data.tickets,i,rsi2) + 1.0f);   
		}	
		
		for(int i=rsi3;i<len;i++)
		{
			curTicket = data.tickets.get(i);
			
			curTicket.RSI3 = 100.0f - 100.0f/ (RS(data.tickets,i,rsi3)+ 1.0f);   
		}				
	}
	
	/**
	 * Sums gains and losses over the range close-to-close changes ending at from. An unchanged
	 * close falls into DOWN and adds 0.
	 */
	private float RS(ArrayList<TicketElement> tickets , int from , int range){
		 float UP = 0.0f ;
		 float DOWN = 0.0f;
		 TicketElement cur ;
		 TicketElement last ;
		 int j;
		 for(int i=0;i<range;i++){
			 j = from - i;
			 cur = tickets.get(j);
			 last = tickets.get(j-1);
			 
			 if( cur.close > last.close ){
				 UP += cur.close - last.close ;
				 System.out.println(cur.date+":"+cur.close+"-"+last.close+"="+(cur.close - last.close));
			 }
			 else {
				DOWN += last.close - cur.close ;
				System.out.println(cur.date+":"+cur.close+"-"+last.close+"="+(cur.close - last.close));
			 }
			
		 }
		 System.out.println("up="+UP+",down="+DOWN);
		 return UP/DOWN;
	}
	
	/**
	 * 动向指标  
	 * @param  data
	 */
	public void  DMI(StockHisObject data)
	{ 
	    int  len= data.tickets.size();
	   float    MDM = 0;
	   float    PDM = 0;
	   float    ATR =0 ;
		
       TicketElement curTicket ;
		// first bar with a non-zero directional movement, else 1
		int start = 1;
		while(start < len){
			float[] dm = DM(data.tickets,start);
			if(dm[0] != 0 || dm[1] != 0)
				break;
			start++;
		}
		if(start >= len)
			start = 1;
	  for(int  j=start;j<len;j++)
	  {   
		  float  DM[] = DM(data.tickets,j);
		  if( j==start){
			  ATR = TR(data.tickets,j);
			  PDM = DM[0];
			  MDM = DM[1];
		  }
		  else {
			  // 2/15 is the EMA factor for a 14-bar period. ATR, PDM and MDM all use it.
			  ATR = ATR + ( TR(data.tickets,j)-ATR)*(2/(float)15);
			  PDM = PDM + (DM[0] - PDM) * (2/(float)15);
			  MDM = MDM + (DM[1] - MDM) * (2/(float)15);
		  }
		  
		  curTicket = data.tickets.get(j);
		  TicketElement lastTicket = data.tickets.get(j-1);
	   curTicket.PDI =PDM*100.0f / ATR;
	   curTicket.MDI =MDM*100.0f / ATR;
	   
	   curTicket.DX = (Math.abs(curTicket.PDI-curTicket.MDI) *100.0f)/(curTicket.PDI+curTicket.MDI);
	   
	   if(j == start){
		   curTicket.ADX = curTicket.DX;
	   }else {
	   // ADX smooths DX with 2/7, the EMA factor for a 6-bar period.
	   curTicket.ADX = lastTicket.ADX + (curTicket.DX - lastTicket.ADX )*(2f/(float)7); 
	   } 
	   System.out.println("date =" + curTicket.date+ "/code "+data.code + " MDI+["+j+"] = "+curTicket.PDI+" MDI-["+j+"] = "+curTicket.MDI+" DX+["+j+"] = "+curTicket.DX+" ADX+["+j+"] = "+curTicket.ADX);
	  }
	}
	
	/**
	 * true range
	 * @param tickets
	 * @param cur
	 * @return float
	 */
	private float TR(ArrayList<TicketElement> tickets, int cur){
		// Takes the largest of three values: high minus low, and the distances of the high and the
		// low from the previous close. For example, high 12, low 10 and previous close 9 give 2, 1
		// and 3, so TR is 3.
		float TR;
		float TR1 = tickets.get(cur).high - tickets.get(cur).low;
		float TR2 = Math.abs(tickets.get(cur).low - tickets.get(cur-1).close);
		float TR3 = Math.abs(tickets.get(cur).high - tickets.get(cur-1).close);
		
		if( TR1 > TR2){
			TR =  TR1 > TR3? TR1:TR3;
		}else {
			TR =  TR2 > TR3? TR2:TR3;
		}
		return TR;
	}
	
	/**
	 *  PDM +   MDM -
	 
	 * @return float[]
	 */
	private float[] DM(ArrayList<TicketElement> tickets, int cur){
		// UM is the rise in the high. DM is the change in the low, so a negative DM means the low
		// fell.
		float[] MD = {0,0}; //+,-
	    float UM  = tickets.get(cur).high - tickets.get(cur-1).high;
	    float DM  = tickets.get(cur).low - tickets.get(cur-1).low;
		
		if(UM > 0 && DM >=0 ){
			MD[0] = UM;
			MD[1] = 0;
		} else if( UM<= 0 && DM < 0){
			MD[0] = 0;
			MD[1] = -DM;
		}else if( UM > 0 && DM < 0){
			if(UM > -DM){
				MD[0] = UM;
				MD[1] = 0;
			}else {
				MD[0] = 0;
				MD[1] = -DM;
			}
		}else{
			MD[0] = 0;
			MD[1] = 0;
		}
		return MD;
	}
	 
	/**
	 * 抛物线指标
	 * @param data
	 */
	public void SAR(StockHisObject data ,float acc ,float acclimit ){
		
		int len = data.tickets.size();
		if( len < 2 )
			return ;
		// Returns {direction, index}: 1 for a higher high and higher low or an inside bar, 0 for a
		// lower high and lower low; equal or engulfing bars move it one bar on, and if no bar
		// qualifies it starts rising on the last bar.
		int[] start = startPoint(data.tickets,1);
		float EP ;
		int isUpTrend;
		
		// Bars before the start index keep their old SAR values.
		TicketElement cur = data.tickets.get(start[1]);
		TicketElement last = data.tickets.get(start[1]-1);
		
		if(start[0] == 1){
			EP = cur.high;
			cur.SAR = last.low;
			isUpTrend = 1;
		}else{
			EP = cur.low;
			cur.SAR = last.high;
			isUpTrend = 0;
		}
		// step grows by acc on each new extreme and is capped at acclimit. With 0.02 and 0.2 it
		// runs 0.02, 0.04, and so on up to 0.2.
		float step = acc;
		for(int i = start[1]+1;i<len;i++){
			cur = data.tickets.get(i);
			last = data.tickets.get(i-1);
			
			if( isUpTrend != 0 ){
				
				if  ( cur.high > EP ){
				
					EP = cur.high;
					step += acc;
					if( step > acclimit ){
					
						step = acclimit;
					}
					
				}
				
				float DeltS = last.SAR + step*( EP-last.SAR);
				
				// If the projected SAR crosses into the current bar, the trend reverses. SAR jumps
				// to the old extreme point, and the extreme point and step restart on the new
				// side.
				if(  DeltS  > cur.low){
					
					cur.SAR = EP;
					isUpTrend = 0;
					EP = cur.low;
					step = acc;
				
				}
				
				else {
				
					cur.SAR = DeltS ;
				
				}
			
			}else{
			
				if( cur.low < EP){
				
					EP   = cur.low;
					step += acc ;
				
					if ( step > acclimit ){
					
						step = acclimit ;
					
					}
				
				}
				
				float DeltS = last.SAR + step*(EP-last.SAR);
				
				if(  DeltS   < cur.high  ){
					
					cur.SAR = EP;
					isUpTrend = 1;
					EP = cur.high;
					step = acc;
				
				}
				else {
				
					cur.SAR = DeltS ;
				
				}
			
			}
		
		}
	
	}
	
	/**
	 * 笔的最近的开始位置
	 * @param tickets
	 * @param start
	 * @return int
	 */
	private int[]  startPoint(ArrayList<TicketElement> tickets, int start){
		
		
		TicketElement last = tickets.get(start-1) ;
		if( tickets.get(start).high > last.high && tickets.get(start).low > last.low ){
			int[] point = {1,start};
			return point;
		}else if( tickets.get(start).high < last.high && tickets.get(start).low < last.low){
			int[] point = {0,start};
			return point;
		}
		else if( tickets.get(start).high < last.high && tickets.get(start).low > last.low){
			int[] point = {1,start};
			return point;
		}
		else {
			// Equal or engulfing bars recurse one bar forward, so the recursion depth grows with
			// the length of such a run.
			return start+1 < tickets.size() ? startPoint(tickets,start+1) : new int[] {1,start};
		}
	
	}
	
	/**
	 * 布林线
	 */
	public void BollingerBands(StockHisObject data , int n){
		
		// The bands sit 2 sample standard deviations above and below the n-bar average. n must be
		// at least 2, because standard divides by n-1.
		int len = data.tickets.size();
		TicketElement curTicket ;
		for(int i=n-1;i<len;i++){
			curTicket = data.tickets.get(i);
			curTicket.M_Boll = AVG(data.tickets,i,n);
			curTicket.U_Boll = curTicket.M_Boll + 2 * standard(data.tickets, curTicket.M_Boll, i, n);
			curTicket.L_Boll = curTicket.M_Boll - 2 * standard(data.tickets, curTicket.M_Boll, i, n);
		
		}
		
	}
	/**
	 * 标准差
	 * @param tickets
	 * @param avg
	 * @param cur
	 * @param n
	 * @return float
	 */
	private float standard(ArrayList<TicketElement> tickets, float avg , int cur , int n){
		// Uses the sample divisor n-1 around the average that the caller passes in.
		double sum2 = 0.0d;
		
		for(int i=0;i<n;i++){
			sum2 += Math.pow(tickets.get(cur-i).close-avg, 2);	
		}
		
		double sqrt = Math.sqrt(sum2/(n-1));
		
		return (float)sqrt;
	}
	
	/**
	 * 随机指标
	 * @param data
	 * @param n
	 */
	public void KDJ(StockHisObject data , int n){
		// K and D are seeded at 50 on bar n-1, and calculation starts on bar n.
		int len = data.tickets.size();
		if( len < n )
			return;
		
		TicketElement start = data.tickets.get(n-1);
		start.Kn = 50f;
		start.Dn = 50f;
		
		for(int i = n ;i<len;i++){
			float[] period =  LowOrHigh(data.tickets,i,n);
			TicketElement cur,last;
			cur = data.tickets.get(i);
			last = data.tickets.get(i-1);
			
			// Low 10, high 20, close 15 gives RSV 50; a window with equal high and low keeps the
			// previous K.
			float RSV = period[1] == period[0] ? last.Kn : ((cur.close-period[0])*100)/(period[1]-period[0]);
			// Each line keeps 2/3 of its previous value. For example, prior K 50 and RSV 80 give K
			// 60. Prior D 50 then gives D 53.33 and J 73.33.
			cur.Kn = last.Kn*2f/3f + RSV/3f;
			cur.Dn = last.Dn*2f/3f + cur.Kn/3f;
			cur.Jn = 3f*cur.Kn - 2f*cur.Dn;
			
		}
		
		
	}
	
	/**
	 * 最高价和最低价
	 * @param tickets
	 * @param cur
	 * @param n
	 * @return float
	 */
	private float[] LowOrHigh(ArrayList<TicketElement> tickets , int cur , int n){
		// Returns {lowest low, highest high} over the n bars ending at cur.
		float[] result ={tickets.get(cur).low,tickets.get(cur).high};
		int j;
		for(int i=1;i<n;i++){
			j = cur - i;
			result[0] = Math.min(tickets.get(j).low,result[0]);
			result[1] = Math.max(tickets.get(j).high,result[1]);
		}
		return result;
	}
}

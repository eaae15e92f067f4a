/*
 * Marks buy and sell signals on a StockHisObject's bar list by writing bs on its tickets, 1 for a
 * buy and -1 for a sell. analyzeBS is the entry point: it sets the shared MAXLEN and STARTPOS
 * fields, then routes on request.bigLevel and request.smallLevel to one rule family. Each rule
 * compares price fields against indicator values already stored on each bar (MA lines, DIF/DEA,
 * MACD, RSI2, PDI/MDI/ADX, SAR, Boll bands, Kn/Dn/Jn). The rule methods read MAXLEN and STARTPOS
 * from the one shared instance, so they only see correct bounds after analyzeBS has set them for
 * the same object. Most scans look one bar back and one bar ahead, and many write the signal on
 * the bar after the one that triggers it.
 */
package com.norvoto.app.stock;

import com.norvoto.app.stock.elements.StockHisObject;

import java.util.Vector;

public class BSPointManager 
{
	/**
	 * Bar count of the object most recently passed to analyzeBS. Forward scans stop below MAXLEN-1
	 * so that tickets.get(i+1) is always a valid index.
	 */
	private int MAXLEN = 0;
	/**
	 * First bar scanned by the whole-history rules, reset to 150 on every analyzeBS call. The
	 * offset leaves room for the lookbacks behind each scanned bar: 25 bars in level_three_5, 20
	 * in the level_nine rules and 4 in the divergence checks.
	 */
	private int STARTPOS = 0;
	
	static private BSPointManager instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares MAXLEN and STARTPOS.
	 */
	static public BSPointManager getInstance()
	{
		if(BSPointManager.instance == null)
			BSPointManager.instance = new BSPointManager();
		return BSPointManager.instance;
	}
	
	/**
	 * Resets MAXLEN and STARTPOS before dispatch so that bounds from an earlier object are not
	 * used on this one. A bigLevel outside 0..8 falls through the switch and marks nothing.
	 */
	public  void analyzeBS(StockHisObject object,StockRequest request)
	{
		MAXLEN = object.tickets.size();
		STARTPOS = 150;
		
		// bigLevel 1 to 8 select moving-average crosses, MACD rules, RSI2 rules, PDI/MDI/ADX
		// rules, SAR rules, Boll band rules, Kn/Dn/Jn rules and candlestick patterns, each refined
		// by request.smallLevel.
		switch(request.bigLevel)
		{    
			case 0:
				// The exit family needs an entry bar, so it runs only when bpoint is positive.
				if(request.bpoint > 0)
					level_one(object,request.bpoint,request.smallLevel);
				break;
			case 1:
				level_two(object,request);
				break;
			case 2:
				level_three(object,request);
				break;
			case 3:
				level_four(object,request);
				break;
			case 4:
				level_five(object,request);
				break;
			case 5:
				level_six(object,request);
				break;
			case 6:
				level_seven(object,request);
				break;
			case 7:
				level_eight(object,request);
				break;
			case 8:
				level_nine(object,request);
				break;
		}
	}
	
	/**
	 * Handles the exit for a position entered at bar bpoint. It clears bs on every bar after
	 * bpoint, then the chosen sub-rule marks at most one later bar with -1. A bpoint of 300 or
	 * more returns before anything is cleared.
	 */
	public   void level_one(StockHisObject object,int bpoint,int level)
	{
		if(  bpoint >= 300)
		{
			return ;
		}
		
		// Starts at bpoint but writes i+1, so the entry bar keeps its own bs. Bars bpoint+1
		// through MAXLEN-1 are cleared, while the sub-rules scan only up to MAXLEN-2, so the last
		// bar can be cleared but never marked.
		for(int i = bpoint;i< MAXLEN-1;i++)
		{
			object.tickets.get(i+1).bs = 0;
		}
		
		// A level outside 1..6 leaves the cleared range with no sell.
		switch(level)
		{
		case 1: //亏损卖出
			level_one_1(object,bpoint);
			break;
		case 2://跌破底部卖出
			level_one_2(object,bpoint);
			break;
		case 3://趋势线卖出
			level_one_3(object,bpoint);
			break;
		case 4://放量卖出
			level_one_4(object,bpoint);
			break;
		case 5://止损线卖出
			level_one_5(object,bpoint);
			break;
		case 6://最高价回撤10%卖出
			level_one_6(object,bpoint);
			break;
		}
			
	}
	
	/**
	 * Sells on the first bar after bpoint whose close is below 93% of the entry bar's open. An
	 * entry open of 10.00 gives a 9.30 threshold, so a close of 9.29 sells and a close of 9.30
	 * does not.
	 */
	private  void level_one_1(StockHisObject object,int bpoint)
	{
		float buyprice = (float)0.93 * object.tickets.get(bpoint).open;
		for(int i = bpoint+1;i< MAXLEN-1;i++)
		{
			if( object.tickets.get(i).close < buyprice)
			{
				object.tickets.get(i).bs = -1;
				return ;
			}
		}
	}
	
	/**
	 * Sells on the first close after bpoint that is below a support level. The support is the
	 * entry bar's low, or the low of a confirmed bottom that is lower than it, found by scanning
	 * backwards from the entry.
	 */
	private  void level_one_2(StockHisObject object,int bpoint)
	{
		float low = object.tickets.get(bpoint).low ;
		
		// Walks back with the candidate bar at i-5, from bpoint-6 down to bar 6. Stopping at i=11
		// keeps i-5-1 at index 5 or above. A candidate must be strictly lower than the next bar
		// and no higher than the previous bar before the wider isBottom check runs.
		for(int i = bpoint  - 1;i > 10;i--)
		{
			if( object.tickets.get(i -5).low < object.tickets.get(i -5+1).low
					&& object.tickets.get(i - 5).low <= object.tickets.get(i - 5 - 1).low )     //有一个底部
			{
				if( isBottom(i - 5 ,5, 5,object) )
				{
					// Bottoms at or above the entry low are skipped and the walk continues. The
					// first lower bottom becomes the support and ends the search. With an entry
					// low of 9.50 and bottoms of 9.80 and then 9.20 going back, the support is
					// 9.20.
					if( object.tickets.get(i - 5).low < low )
					{
						low = object.tickets.get(i - 5).low;
						break;
					}
				}
			}
		}
		
		for(int i = bpoint+1;i< MAXLEN-1;i++)
		{
			if( object.tickets.get(i).close < low)
			{
				object.tickets.get(i).bs = -1;
				return ;
			}
		}
	}
	
	/**
	 * If the entry bar closed above its MA5, this sells on the first later bar that closes below
	 * its own MA5. Otherwise it uses the 93% stop of level_one_1.
	 */
	private  void level_one_3(StockHisObject object,int bpoint)
	{
		if( object.tickets.get(bpoint).close > object.tickets.get(bpoint).MA5)
		{
			for(int i = bpoint+1;i< MAXLEN-1;i++)
			{
				if(  object.tickets.get(i).close < object.tickets.get(i).MA5)
				{
					object.tickets.get(i).bs = -1;
					return ;
				}
			}
		}
		else
			level_one_1(object,bpoint);  //实在没有上穿MA5的趋势了采用的方法  
	}
	
	/**
	 * Sells on the first bar that drops more than 5% from the previous close on volume above 1.3
	 * times the 60-bar average. For example, 10.00 to 9.40 is -6%, and an average of 1000 gives a
	 * 1300 volume limit. Bars with fewer than 60 bars before them are not tested.
	 */
	private  void level_one_4(StockHisObject object,int bpoint)
	{
		// Starting at 60 or later keeps the volume window i-60..i-1 inside the list.
		for(int i = Math.max(bpoint+1, 60);i< MAXLEN -1;i++)
		{
			// The drop test is strict, so a close exactly 5% below the previous close does not
			// qualify.
			if( (Float.valueOf(object.tickets.get(i).close) - Float.valueOf(object.tickets.get(i - 1).close))/ Float.valueOf(object.tickets.get(i-1).close)  <  -0.05 )
			{
				// Holds the sum of the 60 preceding volumes; the test below divides it by 60.0 to
				// get the average.
				float maxVol = 0;
				
				for(int j = 1;j <= 60;j++)
				{
					maxVol = maxVol + Float.valueOf(object.tickets.get(i - j).volume);
				}
		
				if( Double.valueOf(object.tickets.get(i).volume) >   (maxVol / 60.0 * 1.3) )
				{
					object.tickets.get(i).bs = -1;
					return ;
				}
			}
		}
	}
	
	private  void level_one_5(StockHisObject object,int bpoint)
	{
		// Sells on the first close after bpoint above 1.25 times the entry open. An entry open of
		// 8.00 gives 10.00, and only a close strictly above 10.00 sells.
		float sellprice = Float.valueOf(object.tickets.get(bpoint).open) * (float)1.25;
		for(int i = bpoint+1;i< MAXLEN -1;i++)
		{
			if( Float.valueOf(object.tickets.get(i).close) > sellprice)
			{
				object.tickets.get(i).bs = -1;
				return ;
			}
		}
	}

	/**
	 * Tracks the running maximum of each bar's body midpoint, starting from the entry open. On any
	 * bar whose midpoint does not set a new high, it sells if that high is more than 10% above the
	 * entry open, and otherwise keeps scanning. With entry open 10.00 and midpoints 10.60, 11.20,
	 * 11.00, the third bar fails to rise and 11.20 is 12% up, so the third bar sells.
	 */
	private  void level_one_6(StockHisObject object,int bpoint)
	{
		float buyprice = Float.valueOf(object.tickets.get(bpoint).open);
		
		float fmax = buyprice;
		float fsell = 0;
		
		for(int i = bpoint+1;i< MAXLEN-1;i++)
		{
			// open + (close - open)/2 is the midpoint (open + close)/2 of the bar body.
			fsell = Float.valueOf(object.tickets.get(i).open) + (Float.valueOf(object.tickets.get(i).close) - Float.valueOf(object.tickets.get(i).open))/2;
			if( fsell > fmax)
			{
				fmax = fsell;
			}
			else
			{
				if( (fmax - buyprice)/buyprice >  0.10)  //每次卖出点在台阶的中部
				{
					object.tickets.get(i).bs = -1;
					return ;
				}
			}
		}
	}
	
	
	/**
	 * smallLevel 1 to 3 cross the close over MA10, MA20 or MA30; 4 to 6 cross MA5 over MA10, MA10
	 * over MA20 and MA10 over MA30. Other values mark nothing.
	 */
	private  void level_two(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
			level_two_1(object);
			break;
		case 2:
			level_two_2(object);
			break;
		case 3:
			level_two_3(object);
			break;
		case 4:
			level_two_4(object);
			break;
		case 5:
			level_two_5(object);
			break;
		case 6:
			level_two_6(object);
			break;
		}
	}
	
	
	/**
	 * Marks the crossing bar itself: a buy when the close moves from below MA10 to above it, and a
	 * sell on the reverse move. Both comparisons are strict, so a bar whose close equals its MA10
	 * on either side of the move produces no signal.
	 */
	private  void level_two_1(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( (object.tickets.get(i).close > object.tickets.get(i).MA10 && object.tickets.get(i-1).close < object.tickets.get(i-1).MA10) )
			{
				object.tickets.get(i).bs = 1;
			}
			else if( (object.tickets.get(i).close < object.tickets.get(i).MA10 && object.tickets.get(i-1).close > object.tickets.get(i-1).MA10 ) )
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	/**
	 * Same strict cross rule as level_two_1, against MA20.
	 */
	private  void level_two_2(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN-1;i++)
		{
			if( (object.tickets.get(i).close > object.tickets.get(i).MA20 && object.tickets.get(i-1).close < object.tickets.get(i-1).MA20) )
			{
				object.tickets.get(i).bs = 1;
			}
			else if( object.tickets.get(i).close < object.tickets.get(i).MA20 && object.tickets.get(i-1).close > object.tickets.get(i-1).MA20)
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	/**
	 * Same strict cross rule, against MA30.
	 */
	private  void level_two_3(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1 ;i++)
		{
			if( (object.tickets.get(i).close > object.tickets.get(i).MA30 && object.tickets.get(i-1).close < object.tickets.get(i-1).MA30))
			{
				object.tickets.get(i).bs = 1;
			}
			else
			if( (object.tickets.get(i).close < object.tickets.get(i).MA30 && object.tickets.get(i-1).close > object.tickets.get(i-1).MA30))
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	/**
	 * Compares two averages instead of the close: MA5 moving above MA10 buys on bar i, and moving
	 * below MA10 sells on bar i.
	 */
	private  void level_two_4(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( (object.tickets.get(i).MA5 > object.tickets.get(i).MA10 && object.tickets.get(i-1).MA5 < object.tickets.get(i-1).MA10) )
			{
				object.tickets.get(i).bs = 1;
			}
			else
			if( (object.tickets.get(i).MA5 < object.tickets.get(i).MA10 && object.tickets.get(i-1).MA5 > object.tickets.get(i-1).MA10) )
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	/**
	 * Same average-over-average cross, with MA10 against MA20.
	 */
	private  void level_two_5(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( (object.tickets.get(i).MA10 > object.tickets.get(i).MA20 && object.tickets.get(i-1).MA10 < object.tickets.get(i-1).MA20)   )
			{
				object.tickets.get(i).bs = 1;
			}
			else
			if( (object.tickets.get(i).MA10 < object.tickets.get(i).MA20 && object.tickets.get(i-1).MA10 > object.tickets.get(i-1).MA20) )
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	/**
	 * Same average-over-average cross, with MA10 against MA30.
	 */
	private  void level_two_6(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( (object.tickets.get(i).MA10 > object.tickets.get(i).MA30 && object.tickets.get(i-1).MA10 < object.tickets.get(i-1).MA30))
			{
				object.tickets.get(i).bs = 1;
			}
			else
			if( (object.tickets.get(i).MA10 < object.tickets.get(i).MA30 && object.tickets.get(i-1).MA10 >  object.tickets.get(i-1).MA30))
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
		
	/**
	 * smallLevel 1 and 2 both run the DIF/DEA cross. 3 is the DIF zero-line cross, 4 divergence on
	 * DIF, 5 MACD extremes and 6 divergence on MACD.
	 */
	private  void level_three(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
			level_three_1(object);
			break;
		case 2:
			level_three_1(object);
			break;
		case 3:
			level_three_3(object);
			break;
		case 4:
			level_three_4(object);
			break;
		case 5:
			level_three_5(object);
			break;
		case 6:
			level_three_6(object);
			break;
		}
	}
	
	/**
	 * A buy when DIF crosses above DEA between bars i-1 and i, a sell when it crosses below. The
	 * signal goes on bar i.
	 */
	private  void level_three_1(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1; i++)
		{
			if( (object.tickets.get(i).DIF > object.tickets.get(i).DEA && object.tickets.get(i-1).DIF < object.tickets.get(i-1).DEA) )
			{
				object.tickets.get(i).bs = 1;
			}
			else
			if( (object.tickets.get(i).DIF < object.tickets.get(i).DEA && object.tickets.get(i-1).DIF > object.tickets.get(i-1).DEA))
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	/**
	 * Zero-line cross of DIF. A bar with DIF exactly 0 breaks the pattern, so the sequence -0.1,
	 * 0, 0.2 gives no signal.
	 */
	private  void level_three_3(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( object.tickets.get(i).DIF > 0 && object.tickets.get(i-1).DIF < 0)
			{
				object.tickets.get(i).bs = 1;
			}
			else
			if( object.tickets.get(i).DIF <  0 && object.tickets.get(i-1).DIF > 0)
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	
	/**
	 * Divergence detector used by level_three_4, level_four_3, level_eight_5 and level_eight_6. It
	 * collects local peaks and troughs of data between STARTPOS and MAXLEN-2 and compares each
	 * consecutive pair that is at least 6 bars apart. A sell needs a lower second peak in data
	 * while the price makes a higher high. A buy needs a higher second trough in data while the
	 * price makes a lower low. data must hold at least MAXLEN entries.
	 */
	private void leave(StockHisObject object,float[] data,boolean sell,boolean buy)
	{
		// Hold the indices of strict local maxima and minima. A flat top such as 5, 7, 7, 6 is
		// neither, because both neighbours must be strictly lower.
		Vector<Integer> peak = new Vector<Integer>();
		Vector<Integer> leave = new Vector<Integer>();
		
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( data[i] > data[i-1] && data[i] > data[i+1] )
			{
				peak.addElement(new Integer(i));
			}
			
			if( data[i] <  data[i-1] && data[i] < data[i+1])
			{
				leave.addElement(new Integer(i));
			}
		}
		
		if(sell)
		{
			int size = peak.size();
			for(int i = 1;i < size;i++)
			{
				int peak1 = peak.elementAt(i-1).intValue() ;
				int peak2 = peak.elementAt(i).intValue() ;
				// A pair closer than 6 bars is skipped, but its later peak still becomes peak1 for
				// the next pair.
				if( peak2 - peak1 < 6 )
					continue;
				
				if(data[peak2] >= data[peak1])
				{
					continue;
				}
				else 
				{
					// maxPrice starts at the first peak's close and widens to the highest open or
					// close of the 4 bars before it. This reads back to peak1-4, which STARTPOS
					// keeps in range.
					float maxPrice = object.tickets.get(peak1).close;
					float minPrice = object.tickets.get(peak2).close;
					
					for(int j = peak1-4;j < peak1;j++)
					{
						maxPrice = Math.max(maxPrice,Math.max(object.tickets.get(j).close,object.tickets.get(j).open));
					}
					// maxindex ends as the last of the 4 bars before peak2 whose body top is above
					// peak2's close, or peak2 itself if there is none. The sell goes on the bar
					// after it. If peak2 is 200 and 198 is the last such bar, the sell lands on
					// 199.
					int maxindex = peak2;
				
					for(int j = peak2-4;j < peak2;j++)
					{
						float close = Math.max(object.tickets.get(j).close,object.tickets.get(j).open);
						if(  close > minPrice)
						{
							maxindex = j;
						}
					}
					// Sells only when the second peak's close is above the whole earlier price
					// window, while data made the lower peak.
					if(  minPrice > maxPrice )
					{
						object.tickets.get(maxindex+1).bs = -1;
					}	
				}
			}
		}
		
		if(buy)
		{
			int size = leave.size();
			for(int i = 1;i < size;i++)
			{
				int first_leave = leave.elementAt(i-1).intValue() ;
				int end_leave   = leave.elementAt(i).intValue() ;
				if( end_leave - first_leave < 6)
					continue;
				else
				{
					// The buy side needs the second trough of data to be strictly higher than the
					// first.
					if(data[end_leave] <= data[first_leave])
					{
						continue;
					}
					else            
					{
						// Here maxPrice becomes the lowest open or close around the first trough
						// and minPrice is the second trough's close. A buy needs that close below
						// the earlier low.
						float maxPrice = object.tickets.get(first_leave).close;
						float minPrice = object.tickets.get(end_leave).close;
						
						for(int j = first_leave -4; j < (first_leave);j++)
						{
							maxPrice = Math.min(maxPrice,Math.min(object.tickets.get(j).close,object.tickets.get(j).open));
						}
						
						// maxindex ends as the last of the 4 bars before end_leave whose body
						// bottom is below end_leave's close, or end_leave itself. The buy goes on
						// the bar after it.
						int maxindex = end_leave;
						
						for(int j = end_leave -4; j < end_leave;j++)
						{
							float close = Math.min(object.tickets.get(j).close,object.tickets.get(j).open);
							if(  close < minPrice)
							{
								maxindex = j;
							}
						}
						
						if( maxPrice > minPrice )
						{
							//上一个底背离
							object.tickets.get(maxindex+1).bs = 1;
						}	
					}
				}
			}
		}
	}
	
	/**
	 * Copies DIF for all bars into an array so that leave can test divergence in both directions.
	 */
	private  void level_three_4(StockHisObject object)
	{
		float data[] = new float[MAXLEN];
		for(int i = 0;i< MAXLEN;i++)
		{
			data[i] = object.tickets.get(i).DIF;
		}
		leave(object,data,true,true);
	}
	
	/**
	 * Marks MACD extremes. A positive strict local peak that is at least as high as each of the 25
	 * bars before it gives a sell on the next bar. A zero or negative strict local trough no
	 * higher than each of those 25 bars gives a buy on the next bar.
	 */
	private  void level_three_5(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if(  object.tickets.get(i).MACD > 0  )
			{
				if( object.tickets.get(i).MACD > object.tickets.get(i-1).MACD  && object.tickets.get(i).MACD > object.tickets.get(i+1).MACD)
				{
					boolean bSell = true;
					// Reads back to i-25, which STARTPOS of 150 keeps in range.
					for(int j = 1;j < 26;j++)
					{
						if(object.tickets.get(i).MACD < ( object.tickets.get(i-j).MACD))
						{
							bSell = false;
							break;
						}
					}
					
					if(bSell)
						object.tickets.get(i+1).bs = -1;
				}
			}
			else
			{
				if( object.tickets.get(i).MACD < object.tickets.get(i-1).MACD  && object.tickets.get(i).MACD < object.tickets.get(i+1).MACD)
				{
					boolean bSell = true;
					for(int j = 1;j < 26;j++)
					{
						if(object.tickets.get(i).MACD >  object.tickets.get(i-j).MACD)
						{
							bSell = false;
							break;
						}
					}
					
					if(bSell)
						object.tickets.get(i+1).bs = 1;
				}
				
			}
		}
	}

	
	/**
	 * Uses the same peak and trough divergence logic as leave, with MACD read directly from the
	 * bars. Peaks count only while MACD is above 0 and troughs only while it is below 0.
	 */
	private  void level_three_6(StockHisObject object)
	{
		Vector<Integer> peak = new Vector<Integer>();
		Vector<Integer> leave = new Vector<Integer>();
		
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if(  object.tickets.get(i).MACD > 0 && object.tickets.get(i).MACD > object.tickets.get(i-1).MACD && object.tickets.get(i).MACD > object.tickets.get(i+1).MACD )
			{
				peak.addElement(new Integer(i));
			}
			
			if(  object.tickets.get(i).MACD < 0 && object.tickets.get(i).MACD < object.tickets.get(i-1).MACD && object.tickets.get(i).MACD < object.tickets.get(i+1).MACD )
			{
				leave.addElement(new Integer(i));
			}
		}
		
		int size = peak.size();
		for(int i = 1;i < size;i++)
		{
			int peak1 = peak.elementAt(i-1).intValue() ;
			int peak2 = peak.elementAt(i).intValue() ;
			if( peak2 - peak1 < 6 )
				continue;
			
			if(object.tickets.get(peak2).MACD >= object.tickets.get(peak1).MACD)
			{
				continue;
			}
			else 
			{
				float maxPrice = object.tickets.get(peak1).close;
				float minPrice = object.tickets.get(peak2).close;
				
				for(int j = peak1-4;j < peak1;j++)
				{
					maxPrice = Math.max(maxPrice,Math.max(object.tickets.get(j).close,object.tickets.get(j).open));
				}
				int maxindex = peak2;
			
				for(int j = peak2-4;j < peak2;j++)
				{
					float close = Math.max(object.tickets.get(j).close,object.tickets.get(j).open);
					if(  close > minPrice)
					{
						maxindex = j;
					}
				}
				if(  minPrice > maxPrice )
				{
					object.tickets.get(maxindex+1).bs = -1;
				}	
			}
		}
		
		int size1 = leave.size();
		for(int i = 1;i < size1;i++)
		{
			int first_leave = leave.elementAt(i-1).intValue() ;
			int end_leave   = leave.elementAt(i).intValue() ;
			if( end_leave - first_leave < 6)
				continue;
			else
			{
				if(object.tickets.get(end_leave).MACD <= object.tickets.get(first_leave).MACD)
				{
					continue;
				}
				else            
				{
					float maxPrice = object.tickets.get(first_leave).close;
					float minPrice = object.tickets.get(end_leave).close;
					
					for(int j = first_leave -4; j < (first_leave);j++)
					{
						maxPrice = Math.min(maxPrice,Math.min(object.tickets.get(j).close,object.tickets.get(j).open));
					}
					
					int maxindex = end_leave;
					
					for(int j = end_leave -4; j < end_leave;j++)
					{
						float close = Math.min(object.tickets.get(j).close,object.tickets.get(j).open);
						if(  close < minPrice)
						{
							maxindex = j;
						}
					}
					
					if( maxPrice > minPrice )
					{
						//上一个底背离
						object.tickets.get(maxindex+1).bs = 1;
					}	
				}
			}
		}
	}
	
	
	/**
	 * smallLevel 1 runs the RSI2 cross with a quick-reversal sell. 2, 4 and 5 run the plain 30/70
	 * cross, and 3 and 6 run divergence on smoothed RSI2.
	 */
	private  void level_four(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
			level_four_best_1(object);
			break;
		case 2:
			level_four_1(object);
			break;
		case 3:
			level_four_3(object);
			break;
		case 4:
			level_four_1(object);
			break;
		case 5:
			level_four_1(object);
			break;
		case 6:
			level_four_3(object);
			break;
		}
	}
	
	/**
	 * A buy when RSI2 rises through 30, a sell when it falls through 70. A value of exactly 30 or
	 * 70 on either bar produces nothing.
	 */
	private  void level_four_1(StockHisObject object)
	{
		for(int i = STARTPOS;i< MAXLEN -1;i++)
		{
			if( object.tickets.get(i).RSI2 > 30 && object.tickets.get(i-1).RSI2 < 30)
			{
				object.tickets.get(i).bs = 1;
			}
			else 
			if( object.tickets.get(i).RSI2 < 70 && object.tickets.get(i-1).RSI2 > 70 )
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	/**
	 * Adds a third case to the 30/70 cross. When RSI2 falls back below 30, it sells if any of the
	 * 4 previous bars has bs equal to 1. With a buy at bar 200 and RSI2 back under 30 at bar 203,
	 * bar 203 is marked as a sell. At bar 205 the window is 201..204, which holds no buy, so
	 * nothing is marked.
	 */
	private  void level_four_best_1(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  object.tickets.get(i).RSI2 > 30 && object.tickets.get(i-1).RSI2 < 30 ) //买入
			{
				object.tickets.get(i).bs = 1;
			}
			else if(  object.tickets.get(i).RSI2 < 70 && object.tickets.get(i-1).RSI2 > 70)
			{
				object.tickets.get(i).bs = -1;
			}
			else if(  object.tickets.get(i).RSI2 < 30  &&  object.tickets.get(i-1).RSI2 > 30)
			{
				for(int j = i-1;j>(i-5);j--)
				{
					if( object.tickets.get(j).bs == 1)   //有买入点存在
					{
						object.tickets.get(i).bs = -1; // 此点是个卖出点
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds an exponential smoothing of RSI2 with weight one third and passes it to leave for
	 * divergence in both directions. The smoothing is seeded with the RSI2 of bar STARTPOS and
	 * runs from bar 0. A seed of 50 and an RSI2 of 20 on bar 0 give 50 + (20 - 50)/3 = 40.
	 */
	private  void level_four_3(StockHisObject object)
	{
		// The seed below reads bar STARTPOS, so the method returns early when there are not more
		// than STARTPOS bars.
		if(MAXLEN <= STARTPOS)
			return;
		float rsi = object.tickets.get(STARTPOS).RSI2;
		float data[] = new float[MAXLEN]; 
		for(int i = 0;i< MAXLEN;i++)
		{
			rsi = rsi + (object.tickets.get(i).RSI2 - rsi) * 0.33333334F;
			data[i] = rsi;
		}
		
		leave(object,data,true,true);
	}

	
	/**
	 * smallLevel 1 and 2 are PDI/MDI crosses, with 2 limited to bars where ADX is above 25. 3 and
	 * 4 both run the ADX-top rule, 5 is the PDI-MDI spread extreme and 6 is the extreme-reading
	 * rule.
	 */
	private  void level_five(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
			level_five_1(object);
			break;
		case 2:
			level_five_2(object);
			break;
		case 3:
			level_five_3(object);
			break;
		case 4:
			level_five_3(object);
			break;
		case 5:
			level_five_5(object);
			break;
		case 6:
			level_five_6(object);
			break;
		}
	}
	
	/**
	 * A buy on bar i when PDI crosses above MDI, a sell when it crosses below. Both comparisons
	 * are strict.
	 */
	private  void level_five_1(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  object.tickets.get(i).PDI > object.tickets.get(i).MDI && object.tickets.get(i-1).PDI < object.tickets.get(i-1).MDI )   //买入
			{
				object.tickets.get(i).bs = 1;
			}
			else if(  object.tickets.get(i).PDI < object.tickets.get(i).MDI && object.tickets.get(i-1).PDI > object.tickets.get(i-1).MDI )
			{
				object.tickets.get(i).bs = -1;
			}
		}
	}
	
	private  void level_five_2(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).ADX > 25) //大于25的时候要好一些. 明确趋势
			{
				if(  object.tickets.get(i).PDI > object.tickets.get(i).MDI && object.tickets.get(i-1).PDI < object.tickets.get(i-1).MDI )   //买入
				{
					object.tickets.get(i).bs = 1;
				}
				else if(  object.tickets.get(i).PDI < object.tickets.get(i).MDI && object.tickets.get(i-1).PDI > object.tickets.get(i-1).MDI )
				{
					object.tickets.get(i).bs = -1;
				}
			}
		}
	}
	
	/**
	 * Acts when ADX is above 50 and makes a strict local top at bar i. The next bar gets a sell if
	 * MA5 is rising and PDI leads MDI, or a buy if MA5 is falling and MDI leads. Any other
	 * combination marks nothing.
	 */
	private  void level_five_3(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).ADX > 50 )
			{
				if(  ( object.tickets.get(i).ADX > object.tickets.get(i-1).ADX ) && (object.tickets.get(i).ADX > object.tickets.get(i+1).ADX) )  // ADX在i点见顶
				{
					if( (object.tickets.get(i).MA5 > object.tickets.get(i -1).MA5) && (object.tickets.get(i).PDI > object.tickets.get(i).MDI))
					{
						object.tickets.get(i+1).bs = -1;  //卖出信号
					}
					else if( ( object.tickets.get(i).MA5 < object.tickets.get(i -1).MA5) && ( object.tickets.get(i).PDI < object.tickets.get(i).MDI))
					{
						object.tickets.get(i+1).bs = 1;  //买入信号
					}
				}
			}
		}
	}
	
	/**
	 * Tracks the spread PDI - MDI. With PDI ahead and ADX above 50, a spread strictly above each
	 * of the previous 14 bars and above the next bar marks a sell on the next bar. Otherwise, with
	 * ADX above 30, a spread strictly below the previous 14 and the next bar and larger than 20 in
	 * size marks a buy. For example, a spread of -25 after a 14-bar minimum of -22, followed by
	 * -18, buys.
	 */
	private  void level_five_5(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(object.tickets.get(i).PDI  >  object.tickets.get(i).MDI)
			{
				if( object.tickets.get(i).ADX > 50.0 )
				{
					float maxpeak = object.tickets.get(i).PDI -  object.tickets.get(i).MDI;
					boolean bPeak = true;
					for(int j = 1;j <15;j++ )
					{
						float diffPeak = object.tickets.get(i-j).PDI -  object.tickets.get(i-j).MDI;
						if( maxpeak <= diffPeak)
						{
							bPeak = false; //not peak point
							break;
						}
					}
					if(bPeak)
					{
						//find peak point
						float nextPeak = object.tickets.get(i+1).PDI -  object.tickets.get(i+1).MDI;
						if( maxpeak > nextPeak)
						{
							object.tickets.get(i+1).bs = -1;
						}
					}
				}
			}
			else
			{
				if( object.tickets.get(i).ADX > 30.0)
				{
					
					float maxpeak = object.tickets.get(i).PDI -  object.tickets.get(i).MDI;
					boolean bPeak = true;
					for(int j = 1;j <15;j++ )
					{
						float diffPeak = object.tickets.get(i-j).PDI -  object.tickets.get(i-j).MDI;
						if( maxpeak >= diffPeak)
						{
							bPeak = false; //not peak point
							break;
						}
					}
					
					if(bPeak)
					{
						//find leave point
						float nextPeak = object.tickets.get(i+1).PDI -  object.tickets.get(i+1).MDI;
						if( maxpeak < nextPeak && Math.abs(maxpeak) > 20.0 )
						{
							object.tickets.get(i+1).bs = 1;
						}
					}
				}	
			}
		}
	}
		
	/**
	 * PDI above 50 with MDI below 10 marks a sell on the next bar, and the mirror case marks a
	 * buy. Every bar in a run that stays extreme marks again, so consecutive bars can all carry
	 * the signal.
	 */
	private  void level_five_6(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( (  object.tickets.get(i).PDI > 50 ) && ( object.tickets.get(i).MDI < 10) )
			{
				object.tickets.get(i+1).bs = -1;
			}
			else if( object.tickets.get(i).PDI < 10  &&  object.tickets.get(i).MDI > 50   ) 
			{
				object.tickets.get(i+1).bs = 1;
			}
		}
	}
	
	/**
	 * smallLevel 1 to 3 share the plain SAR flip. 4 filters flips by SAR step size, 5 requires ADX
	 * above 25, and 6 pairs a SAR sell with a DIF/DEA buy.
	 */
	private  void level_six(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel )
		{
		case 1:
		case 2:
		case 3:
			level_six_1(object);
			break;
		case 4:
			level_six_4(object);
			break;
		case 5:
			level_six_5(object);
			break;
		case 6:
			level_six_6(object);
			break;
		}
	}
	
	/**
	 * When SAR moves from below the close to above it at bar i, bar i+1 sells. The reverse move
	 * buys on bar i+1.
	 */
	private  void level_six_1(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).SAR > object.tickets.get(i).close  && object.tickets.get(i-1).SAR < object.tickets.get(i-1).close )   
			{
				object.tickets.get(i+1).bs = -1; //今天就买了，但是卖是明天卖
			}
			else if(  object.tickets.get(i).SAR < object.tickets.get(i).close  && object.tickets.get(i-1).SAR > object.tickets.get(i-1).close )
			{
				object.tickets.get(i+1).bs = 1;
			}
		}
	}
	

	/**
	 * count is the number of bars since SAR last switched sides against the close, and is reset to
	 * 0 on the switch bar. When the next bar is about to switch, a run with count under 4 signals
	 * at once. A longer run signals only if the latest SAR step is more than 1.5 times the run's
	 * first step. The buy side compares absolute steps and the sell side compares signed steps.
	 */
	private  void level_six_4(StockHisObject object)
	{
		// Remembers the last signal side so that a long-run signal is not repeated on the same
		// side. Short-run signals do not check it.
		int bs = 0;   //上一次发出的信号
		int count = 0;
		
		// A bar where SAR equals the close enters neither branch, so count does not change on it.
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).SAR > object.tickets.get(i).close  )
			{
				if(  object.tickets.get(i-1).SAR < object.tickets.get(i-1).close)
				{
					count = 0;
				}
				else
				{
					count++;
				}
				
				if( object.tickets.get(i+1).SAR < object.tickets.get(i+1).close)
				{
					if( count >= 4)
					{
						// lastlen is the SAR change on the first bar after the switch. With count
						// 5 at i=210, the switch bar is 205, so lastlen is SAR[206] - SAR[205].
						float lastlen = object.tickets.get(i - count +1).SAR - object.tickets.get(i - count).SAR;
						float len = object.tickets.get(i).SAR - object.tickets.get(i-1).SAR;
						if( Math.abs(len) > Math.abs(lastlen * (float)1.5) )
						{
							//买点
							if(bs != 1)
							{
								object.tickets.get(i+1).bs = 1;
								bs = 1;
							}
						}
					}
					else
					{
						object.tickets.get(i+1).bs = 1;
						bs = 1;
					}
				}
			}
			else if(  object.tickets.get(i).SAR < object.tickets.get(i).close  )
			{
				if ( object.tickets.get(i-1).SAR > object.tickets.get(i-1).close)
				{
					count = 0;
				}
				else
				{
					count++;
				}
				
				if(object.tickets.get(i+1).SAR > object.tickets.get(i+1).close)
				{
					if( count >= 4)
					{
						float lastlen = object.tickets.get(i - count +1).SAR - object.tickets.get(i - count).SAR;
						float len = object.tickets.get(i).SAR - object.tickets.get(i-1).SAR;
						if( len > lastlen *  (float)(1.5) )
						{
							//卖点
							if(bs != -1)
							{
								object.tickets.get(i+1).bs = -1;
								bs = -1;
							}
						}
					}
					else 
					{
						object.tickets.get(i+1).bs = -1;
						bs = -1;
					}
				}
			}
	
		}
	}
	
	/**
	 * Same flip rule as level_six_1, skipped on bars where ADX is 25 or less.
	 */
	private void level_six_5(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).ADX > 25 )
			{
				if( object.tickets.get(i).SAR > object.tickets.get(i).close  && object.tickets.get(i-1).SAR < object.tickets.get(i-1).close   )   
				{
					object.tickets.get(i+1).bs = -1; //今天就买了，但是卖是明天卖
				}
				else if(  object.tickets.get(i).SAR <  object.tickets.get(i).close && object.tickets.get(i-1).SAR >  object.tickets.get(i-1).close )
				{
					object.tickets.get(i+1).bs = 1;
				}
			}
		}
	}
	
	/**
	 * Sells on the bar after SAR moves above the close, and buys on the bar after DIF crosses
	 * above DEA. If both happen on the same bar, only the sell is written.
	 */
	private  void level_six_6(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).SAR > object.tickets.get(i).close  &&  object.tickets.get(i-1).SAR < object.tickets.get(i-1).close) //sar向上
			{
				object.tickets.get(i+1).bs = -1; //今天就买了，但是卖是明天卖
			}
			else
			if( object.tickets.get(i).DIF > object.tickets.get(i).DEA && object.tickets.get(i-1).DIF < object.tickets.get(i-1).DEA)
			{
				object.tickets.get(i+1).bs = 1;
			}
		}
	}
	
	/**
	 * smallLevel 1 and 2 run the band breakout, 3 and 4 the middle-band cross, and 5 and 6 the
	 * middle-band pullback patterns.
	 */
	private  void level_seven(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
		case 2:
			level_seven_1(object);
			break;
		case 3:
		case 4:
			level_seven_3(object);
			break;
		case 5:
			level_seven_5(object);
			break;
		case 6:
			level_seven_6(object);
			break;
		}
	}
	
	/**
	 * A close breaking above U_Boll buys on the next bar, and a close breaking below L_Boll sells
	 * on the next bar. Each fires only when the band width U_Boll - L_Boll grew from the previous
	 * bar.
	 */
	private  void level_seven_1(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  object.tickets.get(i).close > object.tickets.get(i).U_Boll   &&   object.tickets.get(i-1).close < object.tickets.get(i-1).U_Boll )   //买入
			{
				if( (object.tickets.get(i).U_Boll - object.tickets.get(i).L_Boll) >  (object.tickets.get(i-1).U_Boll - object.tickets.get(i-1).L_Boll)  )
				{
					object.tickets.get(i+1).bs = 1;
				}
			}
			else if( object.tickets.get(i).close < object.tickets.get(i).L_Boll && object.tickets.get(i-1).close > object.tickets.get(i-1).L_Boll )
			{
				if( (object.tickets.get(i).U_Boll - object.tickets.get(i).L_Boll) >  (object.tickets.get(i-1).U_Boll - object.tickets.get(i-1).L_Boll)  )
				{
					object.tickets.get(i+1).bs = -1;
				}
			}
		}
	}
		
	/**
	 * A close crossing M_Boll upward buys on the next bar, and a downward cross sells on the next
	 * bar.
	 */
	private  void level_seven_3(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  object.tickets.get(i).close > object.tickets.get(i).M_Boll   &&   object.tickets.get(i-1).close < object.tickets.get(i-1).M_Boll )   //买入
			{
				object.tickets.get(i+1).bs = 1;
			}
			else if( object.tickets.get(i).close < object.tickets.get(i).M_Boll  && object.tickets.get(i-1).close > object.tickets.get(i-1).M_Boll )
			{
				object.tickets.get(i+1).bs = -1;
			}
		}
	}
	
	
	/**
	 * Collects every upward close cross of M_Boll, then checks each pair of consecutive crosses
	 * more than 4 bars apart. The later cross is marked as a buy when three things hold. No bar
	 * from the first cross up to the later one has a body outside the bands. At least 3 of those
	 * bars have a body bottom below M_Boll. At least 3 bars just before the first cross have a
	 * body bottom at or below M_Boll.
	 */
	private  void level_seven_5(StockHisObject object)
	{	
		Vector<Integer> groups = new Vector<Integer>();
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).close > object.tickets.get(i).M_Boll && object.tickets.get(i-1).close < object.tickets.get(i-1).M_Boll)
			{
				groups.addElement(new Integer(i));
			}
		}
		
		int size = groups.size();
		for(int i = 1;i < size;i++)
		{
			int start = groups.elementAt(i-1).intValue() ;
			int end = groups.elementAt(i).intValue() ;
			if( end - start <= 4)
			{
				
			}
			else
			{
				//两次穿入之间的间隔数目大于4的才考虑
				boolean bOuterTouch = false;
				int still_count = 0;
				int unnormal_count = 0;
				
				// Stops at the first bar whose body leaves the bands, because that alone rules out
				// the buy.
				for(int j = start ;j < (end);j++)
				{
					float max = Math.max(object.tickets.get(j).close,object.tickets.get(j).open);
					float min = Math.min(object.tickets.get(j).close,object.tickets.get(j).open);
          			if( min < object.tickets.get(j).L_Boll || max > object.tickets.get(j).U_Boll)
          			{
      					bOuterTouch = true;
          				break;
          			}
          			
          			if( min < object.tickets.get(j).M_Boll )
          			{
          				still_count++;
          			}
          			
           		}
				
				// Counts back from the bar before the first cross while body bottoms stay at or
				// below M_Boll. It stops at the first bar above M_Boll or at bar 1.
				for(int j = start - 1;j > 0;j--)
				{
					float min = Math.min(object.tickets.get(j).close,object.tickets.get(j).open);
					if( min <=  object.tickets.get(j).M_Boll  )
					{
						unnormal_count++;
					}
					else
					{
						break;
					}
				}
          			
   				if( bOuterTouch == false && still_count >= 3 && unnormal_count >= 3)
      			{
      				//买入信号
      				object.tickets.get(end).bs = 1;  //中轨上买入
      			}
			}
		}
	}
	
	/**
	 * Mirror of level_seven_5 on downward crosses. The later cross is marked as a sell when no
	 * body between the two crosses leaves the bands and at least 3 body tops are above M_Boll.
	 */
	private  void level_seven_6(StockHisObject object)
	{	
		Vector<Integer> groups = new Vector<Integer>();
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if( object.tickets.get(i).close < object.tickets.get(i).M_Boll && object.tickets.get(i-1).close > object.tickets.get(i-1).M_Boll)
			{
				groups.addElement(new Integer(i));
			}
		}
		
		int size = groups.size();
		for(int i = 1;i < size;i++)
		{
			int start = groups.elementAt(i-1).intValue() ;
			int end = groups.elementAt(i).intValue() ;
			if( end - start <= 4)
			{
				
			}
			else
			{
				//两次穿入之间的间隔数目大于4的才考虑
				boolean bOuterTouch = false;
				int still_count = 0;
				
				for(int j = start ;j < (end);j++)
				{
					float max = Math.max(object.tickets.get(j).close,object.tickets.get(j).open);
					float min = Math.min(object.tickets.get(j).close,object.tickets.get(j).open);
          			if( min < object.tickets.get(j).L_Boll || max > object.tickets.get(j).U_Boll)
          			{
      					bOuterTouch = true;
          				break;
          			}
          			
          			if( max > object.tickets.get(j).M_Boll )
          			{
          				still_count++;
          			}
          			
           		}
				
				for(int j = start - 1;j > 0;j--)
				{
					float max = Math.max(object.tickets.get(j).close,object.tickets.get(j).open);
					if( max <=  object.tickets.get(j).M_Boll  )
					{
					
					}
					else
					{
						break;
					}
				}
          			
   				if( bOuterTouch == false && still_count >= 3)
      			{
      				//卖出信号
      				object.tickets.get(end).bs = -1;
      			}
			}
		}
	}
	
	
	/**
	 * smallLevel 1 uses turns of Dn and 2 uses Kn/Dn crosses. 3 is Dn leaving 80 or 20, 4 is Jn
	 * leaving 100 or 10, 5 is sell-only divergence on Dn and 6 is buy-only divergence on Kn.
	 */
	private  void level_eight(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
			level_eight_1(object);
			break;
		case 2:
			level_eight_2(object);
			break;
		case 3:
			level_eight_3(object);
			break;
		case 4:
			level_eight_4(object);
			break;
		case 5:
			level_eight_5(object);
			break;
		case 6:
			level_eight_6(object);
			break;
		}
	}
	
	/**
	 * A strict local minimum of Dn at bar i buys on bar i+1, and a strict local maximum sells on
	 * bar i+1. The test reads the next bar's Dn before marking that bar.
	 */
	private  void level_eight_1(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  ( object.tickets.get(i).Dn < object.tickets.get(i+1).Dn)  &&  ( object.tickets.get(i).Dn < object.tickets.get(i-1).Dn)  )   //买入
			{
				object.tickets.get(i+1).bs = 1;
			}
			else if( (object.tickets.get(i).Dn > object.tickets.get(i+1).Dn)  && (object.tickets.get(i).Dn > object.tickets.get(i-1).Dn) )
			{
				object.tickets.get(i+1).bs = -1;
			}
		}
	}	
	
	private  void level_eight_2(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			// Kn crossing above Dn buys on the next bar, and crossing below it sells on the next
			// bar.
			if(  object.tickets.get(i).Kn > object.tickets.get(i).Dn  &&  object.tickets.get(i-1).Kn < object.tickets.get(i-1).Dn )   //买入
			{
				object.tickets.get(i+1).bs = 1;
			}
			else if( object.tickets.get(i).Kn < object.tickets.get(i).Dn  &&  object.tickets.get(i-1).Kn > object.tickets.get(i-1).Dn )
			{
				object.tickets.get(i+1).bs = -1;
			}
		}
	}	
	
	/**
	 * A sell on the bar after Dn drops from above 80 to below 80, and a buy after it rises from
	 * below 20 to above 20. 82 followed by 78 sells, while 82 followed by 80 does not.
	 */
	private  void level_eight_3(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  object.tickets.get(i-1).Dn  > 80 )
			{
				if ( object.tickets.get(i).Dn < 80)  //卖出
				{
					object.tickets.get(i+1).bs = -1;
				}
			}
			else if( object.tickets.get(i-1).Dn  < 20 )
			{
				if(  object.tickets.get(i).Dn  > 20)  //买入
				{
					object.tickets.get(i+1).bs = 1;
				}
			}
		}
	}
	
	/**
	 * Same threshold-exit idea on Jn, with 100 for sells and 10 for buys.
	 */
	private  void level_eight_4(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(  object.tickets.get(i-1).Jn >100 )
			{
				if ( object.tickets.get(i).Jn < 100)  //卖出
				{
					object.tickets.get(i+1).bs = -1;
				}
			}
			else if( object.tickets.get(i-1).Jn  < (float)10 )
			{
				if(  object.tickets.get(i).Jn  > 10)  //买入
				{
					object.tickets.get(i+1).bs = 1;
				}
			}
		}
	}
	
	private  void level_eight_5(StockHisObject object)
	{
		float data[] = new float[MAXLEN];
		for(int i = 0;i< MAXLEN;i++)
		{
			data[i] = object.tickets.get(i).Dn;
		}
		leave(object,data,true,false);
	}

	private  void level_eight_6(StockHisObject object)
	{
		float data[] = new float[MAXLEN];
		for(int i = 0;i< MAXLEN;i++)
		{
			data[i] = object.tickets.get(i).Kn;
		}
		leave(object,data,false,true);
	}

	
	/**
	 * Candlestick patterns. Each one marks bar i+1 after the pattern completes at bar i or i+1.
	 */
	private  void level_nine(StockHisObject object,StockRequest request)
	{
		switch(request.smallLevel)
		{
		case 1:
			level_nine_1(object);
			break;
		case 2:
			level_nine_2(object);
			break;
		case 3:
			level_nine_3(object);
			break;
		case 4:
			level_nine_4(object);
			break;
		case 5:
			level_nine_5(object);
			break;
		case 6:
			level_nine_6(object);
			break;
		}
	}
	
	/**
	 * A down bar at i-1 followed by a bar i that opens below i-1's close and closes above i-1's
	 * open. The low of bar i or i-1 must also be within 3% above the lowest low of bars i-20..i. A
	 * 20-bar low of 10.00 gives a 10.30 limit.
	 */
	private  void level_nine_1(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			double open     = Double.valueOf( object.tickets.get(i).open);
			double preClose = Double.valueOf( object.tickets.get(i-1).close) ;

			if(  open < preClose  && ( object.tickets.get(i).close > object.tickets.get(i-1).open)   )   
			{
				if( (object.tickets.get(i-1).open > object.tickets.get(i-1).close))
				{
					float minPrice = getLowPrice(i,20,object);
					double low = Double.valueOf( object.tickets.get(i).low);
					if( (low < (minPrice+minPrice*0.03)) ||
						( Double.valueOf(object.tickets.get(i-1).low) < (minPrice+minPrice*0.03) ))
					{
						object.tickets.get(i+1).bs = 1;
					}
				}
			}
		}
	}
	
	/**
	 * The mirror case: an up bar at i-1 followed by a bar i that opens above its close and closes
	 * below its open. The high of bar i or i-1 must be within 3% below the highest high of bars
	 * i-20..i. A 20-bar high of 20.00 gives a 19.40 limit.
	 */
	private  void level_nine_2(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			double open     = Double.valueOf( object.tickets.get(i).open);
			double preClose = Double.valueOf( object.tickets.get(i-1).close) ;

			if(  open > preClose  && ( object.tickets.get(i).close < object.tickets.get(i-1).open)   )   
			{
				if( (object.tickets.get(i-1).open < object.tickets.get(i-1).close))
				{
					float maxPrice = getHighPrice(i,20,object);
					double high = Double.valueOf( object.tickets.get(i).high);
					if( (high > (maxPrice-maxPrice*0.03)) || 
						(Double.valueOf(object.tickets.get(i-1).high) > (maxPrice-maxPrice*0.03)))
					{
						object.tickets.get(i+1).bs = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Checks for a long lower shadow. The upper shadow must be under 20% of the bar's range, the
	 * lower shadow more than 3 times the body on a down bar or 2 times on an up bar, and bar i's
	 * low no higher than each of the 19 bars before it.
	 */
	private  void level_nine_3(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			float yiny  = Math.abs(object.tickets.get(i).open - object.tickets.get(i).close);    // 阴阳线的长度
			float smallPrice = Math.min(object.tickets.get(i).open,object.tickets.get(i).close);
			float all_yin = object.tickets.get(i).high - object.tickets.get(i).low;
			
			// When high equals low, the ratio is 0/0, which is NaN, and the test fails, so a bar
			// with no range is never marked.
			if ( (object.tickets.get(i).high - Math.max(object.tickets.get(i).open,object.tickets.get(i).close))/all_yin < 0.2 )  //上影线很短
			{
				if( object.tickets.get(i).open > object.tickets.get(i).close )   //阴线
				{
					float yangYin = smallPrice - object.tickets.get(i).low;    //下影线长度
					// Open 10.20, close 10.00, high 10.25, low 9.30: the upper shadow is 0.05 of a
					// 0.95 range, and the 0.70 lower shadow is more than 3 × 0.20, so the bar
					// qualifies.
					if( yangYin  > ( yiny * 3) )
					{
						if (isLowPrice(i, 20, object))
							object.tickets.get(i+1).bs = 1;
					}
				}
				else
				{
					//阳线
					float yangYin = smallPrice - object.tickets.get(i).low;
					if( yangYin  > ( yiny * 2) )
					{
						if (isLowPrice(i, 20, object))
							object.tickets.get(i+1).bs = 1;
					}
				}
			}
		}
	}
	
	/**
	 * Only down bars are checked. The lower shadow must be under 20% of the range, the upper
	 * shadow more than twice the body, and bar i's high at least each of the previous 19 highs. A
	 * match marks a sell on the next bar.
	 */
	private  void level_nine_4(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			float yiny  = Math.abs(object.tickets.get(i).open - object.tickets.get(i).close);    // 阴阳线的长度
			float bigPrice = Math.max(object.tickets.get(i).open,object.tickets.get(i).close);
			
			if ( object.tickets.get(i).open > object.tickets.get(i).close )
			{
				float all_yin = object.tickets.get(i).high - object.tickets.get(i).low;
				float smallPrice = Math.min(object.tickets.get(i).open,object.tickets.get(i).close);
				if ( (smallPrice - object.tickets.get(i).low)/all_yin < 0.2 )  //下影线很短
				{
					if ( ( object.tickets.get(i).high - bigPrice ) > ( yiny * 2) )
					{
						if (  isHighPrice(i, 20, object ))
							object.tickets.get(i+1).bs = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Bar i's body must lie entirely below bar i-1's body. Bar i+1 must be an up bar opening above
	 * bar i's body top. Bar i or bar i-1 must also hold the lowest low of its window. The buy
	 * lands on i+1, the same bar whose open and close complete the pattern.
	 */
	private  void level_nine_5(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN -1;i++)
		{
			if(object.tickets.get(i+1).open  < object.tickets.get(i+1).close)
			{
				float bigClose = Math.max(object.tickets.get(i).close,object.tickets.get(i).open);
				float smallPrice = Math.min(object.tickets.get(i - 1).close,object.tickets.get(i - 1).open);
				
				if( bigClose < smallPrice )
				{
					if( bigClose < object.tickets.get(i+1).open )
					{
						if ( (isLowPrice(i, 20, object))  || (isLowPrice(i - 1, 20, object)))
						{
							object.tickets.get(i+1).bs = 1;
						}
					}
				}
			}	
		}
	}
	
	/**
	 * Mirror of level_nine_5. Bar i+1 is a down bar, bar i's body sits entirely above bar i-1's
	 * body and above i+1's open, and bar i or i-1 holds the highest high. The sell lands on i+1.
	 */
	private  void level_nine_6(StockHisObject object)
	{
		for(int i = STARTPOS;i < MAXLEN-1;i++)
		{
			if( (object.tickets.get(i+1).open > object.tickets.get(i+1).close))    //第二天为阴线
			{
				float smallClose = Math.min(object.tickets.get(i).close,object.tickets.get(i).open);
				float bigPrice = Math.max(object.tickets.get(i-1).close,object.tickets.get(i-1).open);
				
				//当天实体高于前一天实体及第二天开盘价
				if( (smallClose > bigPrice) && (smallClose > object.tickets.get(i+1).open ))
				{
					if ( isHighPrice(i, 20, object)||isHighPrice(i-1, 20, object))
					{
						object.tickets.get(i+1).bs = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the lowest low over bar way and the count bars before it, count+1 bars in all. way
	 * must be at least count.
	 */
	private float getLowPrice(int way,int count,StockHisObject object)
	{
		float LowPrice = object.tickets.get(way).low;
		for(int i = 1;i<=count;i++)
		{
			LowPrice = Math.min(LowPrice,object.tickets.get(way - i).low);
		}
		
		return LowPrice;
	}
	
	/**
	 * Returns the highest high over bar way and the count bars before it. way must be at least
	 * count.
	 */
	private float getHighPrice(int way,int count,StockHisObject object)
	{
		float HighPrice = object.tickets.get(way).high;
		for(int i = 1;i<=count;i++)
		{
			HighPrice = Math.max(HighPrice,object.tickets.get(way - i).high);
		}
		
		return HighPrice;
	}
	
	/**
	 * True when bar way's low is at or below each low of the count-1 bars before it, so ties count
	 * as low. With count 20 it checks 19 earlier bars, one fewer than getLowPrice covers.
	 */
	private boolean isLowPrice(int way,int count,StockHisObject object)   //判断是不是向前的棒线都比此棒线要高
	{
		boolean result = true;
		for(int i = 1;i < count ;i++)
		{
			if(object.tickets.get(way).low <= object.tickets.get(way -i).low) continue;
			result = false;
			break;
		}
		return result;
	}
	
	/**
	 * True when bar way's high is at or above each high of the count-1 bars before it, with ties
	 * counting as high.
	 */
	private boolean isHighPrice(int way,int count,StockHisObject object)
	{
		boolean result = true;
		for(int i = 1;i < count ;i++)
		{
			if(object.tickets.get(way).high >= object.tickets.get(way -i).high) continue;
			result = false;
			break;
		}
		return result;
	}
	
	/**
	 * True when bar way's low is at or below the lows of up to leftC-1 bars before it and rightC-1
	 * bars after it. The right side is checked only if the left side passes.
	 */
	private boolean isBottom(int way,int leftC,int rightC,StockHisObject object)
	{
		boolean result = true;
		//检查底部的前leftC根K线
		boolean see_left = true;
		for(int i=1;i<leftC;i++)
		{
			// Stops before comparing bar 0, so near the start of the list fewer left neighbours
			// are checked.
			if( way -i <= 0) break;
			if( object.tickets.get(way).low <= object.tickets.get(way -i).low) continue;
			see_left = false;
			break;
		}
		
		//检查底部后的rightC根K线
		boolean see_right = true;
		if(see_left)
		{
			for(int i=1;i<rightC;i++)
			{
				// Stops before bar MAXLEN-1, so near the end fewer right neighbours are checked
				// and a bar can pass with partial evidence.
				if(way + i >= MAXLEN-1)
					break;
				
				if( object.tickets.get(way).low <= object.tickets.get(way +i).low)
					continue;
				
				see_right = false;
				break;
			}
		}
		
		if(see_left == false || see_right == false)
		{
			result = false;
		}
		
		return result;
	}
}

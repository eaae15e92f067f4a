package com.norvoto.app.stock;

import android.content.Context;

/**
 * Holds indicator settings with defaults for a stock request. Unlike SMapRequest, rsi holds three
 * periods, and indexs is static, so it is shared by all instances.
 */
public class StockRequest {

	public Context context;
	
	public int bigLevel=-1;
	
	public int smallLevel=-1;
	
	public int bpoint=-1;
	
	public static int[] indexs=new int[]{1,2};
	
	public int[] ma={5,10,20,30};
	
	public int[] macd={12,26,9};
	
	public int[] rsi={6,12,24};
	
	public float sar=0.02f;
	
	public int boll=20;
	
	public int kdj=9;
	
	
	public StockRequest(Context context){
		this.context=context;
	}
}

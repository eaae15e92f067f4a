/*
 * Shows simulated stock positions (RobotPositionElement) as rows whose wide middle section scrolls
 * sideways together with a shared header. The caller passes the header layout to the constructor.
 * Each newly inflated row registers a listener on the header's scroll view, so scrolling the
 * header smoothly scrolls every row created so far to the same offset. getView fills in the name,
 * prices, quantities, buy date and time, and the total and today's change, then colours them by
 * the sign of profit. addItems and clear change dataArr and notify the list to redraw.
 */
package com.norvoto.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobotPositionElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.MyHScrollView;

import java.util.ArrayList;

public class UserSimulationAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Header layout that must contain a MyHScrollView with id horizontalScrollView1; getView looks
	 * it up for each new row.
	 */
	private RelativeLayout mHead;

	private ArrayList<RobotPositionElement> dataArr = new ArrayList<RobotPositionElement>();
		
	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and wired to the header; recycled rows reuse the holder from
		// their tag and keep their existing scroll listener.
		if(convertView == null){
			holder = new ViewHolder();
	
			convertView = inflater.inflate(R.layout.list_item_user_simulation, null);

			holder.scrollView 		= (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
			holder.itemName 		= (TextView) convertView.findViewById(R.id.item_stock_name);
			holder.itemCode 		= (TextView) convertView.findViewById(R.id.item_stock_code);
			holder.itemBuyPrice 	= (TextView) convertView.findViewById(R.id.item_simulation_buy);
			holder.itemNowPrice 	= (TextView) convertView.findViewById(R.id.item_simulation_now);
			holder.itemMarketValue 	= (TextView) convertView.findViewById(R.id.item_simulation_market);
			holder.itemBuyNumber 	= (TextView) convertView.findViewById(R.id.item_simulation_buy_number);
			holder.itemRange 		= (TextView) convertView.findViewById(R.id.item_stock_range_all);
			holder.itemRange2 		= (TextView) convertView.findViewById(R.id.item_simulation_range_all);
			holder.itemRangeNow 	= (TextView) convertView.findViewById(R.id.item_simulation_range_now);
			holder.itemRange2Now 	= (TextView) convertView.findViewById(R.id.item_stock_range_now);
			holder.itemBuyDate 		= (TextView) convertView.findViewById(R.id.item_simulation_buy_date);
			holder.itemBuyTime 		= (TextView) convertView.findViewById(R.id.item_simulation_buy_time);
			
			// Keep the row's horizontal scroll in sync with the header
			MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
	        // The listener is added once per inflated row and nowhere else, so each row view is
	        // driven by the header through exactly one listener.
	        headSrcrollView.addScrollListener(new OnScrollChangedListenerImp(holder.scrollView));
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RobotPositionElement  nowElement = dataArr.get(position);
		holder.itemName.setText(nowElement.mPositionStockName);
		holder.itemCode.setText(StringTools.moneyFormat(nowElement.mPositionMarketValue, 2));
		holder.itemBuyPrice.setText(String.format("%.2f", nowElement.mPositionStockBuyPrice));
		holder.itemNowPrice.setText(String.format("%.2f", nowElement.mPositionStockNowPrice));
		
		// When the lock time and the current time format to the same string under
		// getDateTimeFromMillisecond, the locked quantity is taken off the shown count, so 1000
		// bought with 300 locked shows 700; otherwise the full bought number shows.
		if(DateUtil.getDateTimeFromMillisecond(Long.valueOf(nowElement.mPositionStockLockTime)).equals(
				DateUtil.getDateTimeFromMillisecond(System.currentTimeMillis())))
			holder.itemBuyNumber.setText((nowElement.mPositionStockBuyNumber-nowElement.mPositionStockLockNumber) + "");
		else
			holder.itemBuyNumber.setText(nowElement.mPositionStockBuyNumber + "");
		
		holder.itemMarketValue.setText(nowElement.mPositionStockBuyNumber + "");
		
		// The buy timestamp is a numeric string split into a date label and an hour label.
		holder.itemBuyDate.setText(DateUtil.getDateTimeInMillis(Long.valueOf(nowElement.mPositionStockBuyTime)));
		holder.itemBuyTime.setText(DateUtil.getHourTimeInMillis(Long.valueOf(nowElement.mPositionStockBuyTime)));
		
		// The sign of total profit picks the branch, but the percent comes from prices: a buy at
		// 10.00 with a current price of 11.00 gives 100*1.00/10.00 = +10.00%. In the negative
		// branch String.format supplies the minus sign, and zero profit shows fixed 0.00 strings.
		if(nowElement.mPositionProfitAll > 0)
		{
			holder.itemRange.setText("+" +
					String.format("%.2f",100*(nowElement.mPositionStockNowPrice-nowElement.mPositionStockBuyPrice)/
							nowElement.mPositionStockBuyPrice)+"%");
			holder.itemRange2.setText("+" + StringTools.moneyFormat(nowElement.mPositionProfitAll, 2));
		}
		else if(nowElement.mPositionProfitAll < 0)
		{
			holder.itemRange.setText(String.format("%.2f", 
					100*(nowElement.mPositionStockNowPrice-nowElement.mPositionStockBuyPrice)/
					nowElement.mPositionStockBuyPrice)+"%");
			holder.itemRange2.setText(StringTools.moneyFormat(nowElement.mPositionProfitAll, 2));
		}
		else
		{
			holder.itemRange.setText("0.00%");
			holder.itemRange2.setText("0.00");
		}
		
		// Every text in the row is coloured again on each bind: red for a total gain, green for a
		// loss and the main font colour at zero. A recycled row therefore never keeps the colours
		// of the position it showed before.
		if(nowElement.mPositionProfitAll > 0)
		{
			holder.itemName.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemCode.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemBuyNumber.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemRange2.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		}
		else if(nowElement.mPositionProfitAll < 0)
		{
			holder.itemName.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemCode.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemBuyNumber.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemRange2.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		}
		else
		{
			holder.itemName.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemCode.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemBuyNumber.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemRange2.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
		}
		
		// Today's percent divides today's profit by market value minus that profit, which is the
		// value before today's move: a market value of 1100 with 100 profit today gives
		// 100*100/1000 = +10.00%. Zero and negative values share the else branch, which adds no
		// plus sign.
		if(nowElement.mPositionProfitToday > 0)
		{
			holder.itemRange2Now.setText("+"+String.format("%.2f", nowElement.mPositionProfitToday*100/
					(nowElement.mPositionMarketValue-nowElement.mPositionProfitToday))+"%");
			holder.itemRangeNow.setText("+"+StringTools.moneyFormat(nowElement.mPositionProfitToday, 2));
		}
		else
		{
			holder.itemRange2Now.setText(String.format("%.2f", 
					nowElement.mPositionProfitToday*100/(nowElement.mPositionMarketValue-nowElement.mPositionProfitToday))+"%");
			holder.itemRangeNow.setText(StringTools.moneyFormat(nowElement.mPositionProfitToday, 2));
		}
		// The colour of today's figures follows their own sign, separately from the total-profit
		// colouring above.
		if(nowElement.mPositionProfitToday > 0)
		{
			holder.itemRange2Now.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemRangeNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		}		
		else if(nowElement.mPositionProfitToday < 0)
		{
			holder.itemRange2Now.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemRangeNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		}
		else
		{
			holder.itemRange2Now.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemRangeNow.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
		}
		
		return convertView;
	}
	
	/**
	 * Listener attached to the header's scroll view that copies each header scroll position (l, t)
	 * onto one row's scroll view with a smooth scroll.
	 */
	class OnScrollChangedListenerImp extends MyHScrollView.ScrollListener{
		
		MyHScrollView mScrollViewArg;
		
        OnScrollChangedListenerImp(MyHScrollView scrollViewar){
        	mScrollViewArg = scrollViewar;
        }

		@Override
		public void onScrolled(int l, int t, int oldl, int oldt) {
			 mScrollViewArg.smoothScrollTo(l, t);
		}
	}
	
	private class ViewHolder{
		TextView itemName;
		TextView itemCode;
		TextView itemBuyPrice;
		TextView itemNowPrice;
		TextView itemMarketValue;
		TextView itemBuyNumber;
		TextView itemRange;
		TextView itemRange2;
		TextView itemRange2Now;
		TextView itemRangeNow;
		TextView itemBuyDate;
		TextView itemBuyTime;
		MyHScrollView scrollView;
	}
	
	/**
	 * Keeps the context for colours, the header for scroll syncing, and an inflater for building
	 * new rows.
	 */
	public UserSimulationAdapter(Context context, RelativeLayout head){
		this.mContext 	= context;
		this.mHead		= head;
		this.inflater 	= LayoutInflater.from(context);
	}
	
	public void addItems(ArrayList<RobotPositionElement> param){
		dataArr.addAll(param);
		notifyDataSetChanged();
	}
	
	public void clear()
	{
		dataArr.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}

}

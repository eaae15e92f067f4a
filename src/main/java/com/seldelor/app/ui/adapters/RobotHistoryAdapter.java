/*
 * Lists trade history records, one row per RobotHistoryElement, with stock name and code, buy or
 * sell side, amount, quantity, price and time. Rows are appended with addItem or addItems and
 * removed with clear, and each of these refreshes the view. getView compares each row with the one
 * above it and shows the date header only on the first row of each date, so the rows read as
 * groups by day. The class also exposes public paging fields, starting at page 1 with hasNext true
 * and isLoading false.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RobotHistoryElement;

import java.util.ArrayList;

public class RobotHistoryAdapter extends BaseAdapter {
    
    private ArrayList<RobotHistoryElement> dataArr = new ArrayList<>();
	private LayoutInflater inflater;
	/**
	 * Kept for ContextCompat.getColor when tinting the trade type.
	 */
	private Context mContext;
	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;
	
	public RobotHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void addItem(RobotHistoryElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<RobotHistoryElement> arr){
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	/**
	 * Like addItems, this calls notifyDataSetChanged, so the old rows leave the view at once.
	 */
	public void clear() {
		this.dataArr.clear();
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
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (v == null) {
			vHolder = new ViewHolder();
			
			v = inflater.inflate(R.layout.list_item_robot_history, null);
			vHolder.itemHistoryBuyDate = (TextView)v.findViewById(R.id.item_robot_history_buy_date);
			vHolder.itemHistoryStockInfo = (TextView)v.findViewById(R.id.item_robot_history_stock_info);
			vHolder.itemHistoryTradeType = (TextView)v.findViewById(R.id.item_robot_history_deal_status);
			vHolder.itemHistoryTradeBalance = (TextView)v.findViewById(R.id.item_robot_history_deal_money);
			vHolder.itemHistoryTradeNumber = (TextView)v.findViewById(R.id.item_robot_history_deal_number);
			vHolder.itemHistoryTradePrice = (TextView)v.findViewById(R.id.item_robot_history_deal_price);
			vHolder.itemHistoryTradeDate = (TextView)v.findViewById(R.id.item_robot_history_deal_date);
			v.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) v.getTag();
		}
		
		
		RobotHistoryElement element = dataArr.get(position);
		// Stays null for position 0, so the first row always shows its date header.
		RobotHistoryElement upElement = null;
		if (position != 0) {
		    upElement = dataArr.get(position-1);
        }
		
		// Two spaces separate name and code, and the code loses its first character.
		vHolder.itemHistoryStockInfo.setText(element.mHistoryStockName + "  " + element.mHistoryStockCode.substring(1));
		// The balance is rounded to a whole number, so 1234.56 shows as 1235; the price keeps two
		// decimals.
		vHolder.itemHistoryTradeBalance.setText(String.format("%.0f", Double.valueOf(element.mHistoryTradeBalance)));
		vHolder.itemHistoryTradeNumber.setText(element.mHistoryTradeNumber);
		vHolder.itemHistoryTradePrice.setText(String.format("%.2f", Double.valueOf(element.mHistoryTradePrice)));
		// mHistoryTradeDate holds epoch milliseconds as text. The row time and the header date
		// come from two different DateUtil methods, and the grouping below compares the header
		// form.
		vHolder.itemHistoryTradeDate.setText(DateUtil.getDateTimeInMillis(Long.valueOf(element.mHistoryTradeDate).longValue()));
		String dateStr = DateUtil.getDateTimeFromMillisecond(Long.valueOf(element.mHistoryTradeDate));
		vHolder.itemHistoryBuyDate.setText(dateStr);
		
		// S and B are the only side codes handled; sells are shown in green and buys in red.
		if (element.mHistoryTradeType.equals("S")) {
		    vHolder.itemHistoryTradeType.setText("卖出");
		    vHolder.itemHistoryTradeType.setTextColor(ContextCompat.getColor(mContext, com.telvavan.app.lib.R.color.color_green));
		} else if (element.mHistoryTradeType.equals("B")) {
		    vHolder.itemHistoryTradeType.setText("买入");
		    vHolder.itemHistoryTradeType.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
		}
        
		// Only show the date header when it differs from the previous row's date
		if (upElement != null) {
		    if (DateUtil.getDateTimeFromMillisecond(Long.valueOf(element.mHistoryTradeDate)).equals(DateUtil.getDateTimeFromMillisecond(Long.valueOf(upElement.mHistoryTradeDate)))) {
	            vHolder.itemHistoryBuyDate.setVisibility(View.GONE);
	        } else {
	            vHolder.itemHistoryBuyDate.setVisibility(View.VISIBLE);
	        }
	    } else {
	        // VISIBLE is set here as well as in the branch above because a recycled row may arrive
	        // with its header hidden.
	        vHolder.itemHistoryBuyDate.setVisibility(View.VISIBLE);
	    }
		
		return v;
	}
	
	public class ViewHolder{
		TextView itemHistoryBuyDate, itemHistoryStockInfo, itemHistoryTradeType, itemHistoryTradeBalance, 
				itemHistoryTradeNumber, itemHistoryTradePrice, itemHistoryTradeDate;
		
	}
	

}

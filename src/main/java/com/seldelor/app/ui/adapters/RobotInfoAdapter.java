/*
 * Shows a list of position rows, one per RobotPositionElement: stock name and code, market value,
 * buy and current price, share counts, and profit or loss with its rate. Callers fill the backing
 * list through addItem, addItems or clear, and each of these notifies the list so it redraws.
 * getView inflates a row only when no recycled view is offered, keeps its text views in a
 * ViewHolder stored as the view's tag, and then binds the element at the requested position. The
 * sign of the rate sets the colour of both profit figures.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.RobotPositionElement;

import java.util.ArrayList;

public class RobotInfoAdapter extends BaseAdapter {
	/**
	 * Rows in display order; the add methods append without checking for duplicates, so an element
	 * added twice shows twice.
	 */
	private ArrayList<RobotPositionElement> dataArr = new ArrayList<RobotPositionElement>();
	private LayoutInflater inflater;
	
	private Context mContext;
	
	public RobotInfoAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void addItem(RobotPositionElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<RobotPositionElement> arr) {
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	public void clear() {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row is free to recycle, so one is inflated and its views are
		// looked up once; otherwise the holder saved in the tag is reused and no lookup is
		// repeated while scrolling.
		if (convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.list_item_robot_position_info, null);
			
			holder.itemStockInfo  = (TextView) convertView.findViewById(R.id.item_robot_position_stock_info);
			holder.itemStockMarketValue  = (TextView) convertView.findViewById(R.id.item_robot_position_market_value);
			holder.itemStockProfitLoss = (TextView) convertView.findViewById(R.id.item_robot_position_profit_loss);
			holder.itemStockProfitLossRate = (TextView) convertView.findViewById(R.id.item_robot_position_profit_loss_rate);
			
			holder.itemStockNowPrice = (TextView) convertView.findViewById(R.id.item_robot_position_now_price);
			holder.itemStockBuyPrice = (TextView) convertView.findViewById(R.id.item_robot_position_buy_price);
			holder.itemStockBuyNumber = (TextView) convertView.findViewById(R.id.item_robot_position_buy_number);
			holder.itemStockCanSellNumber = (TextView) convertView.findViewById(R.id.item_robot_position_can_sell_number);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RobotPositionElement el = dataArr.get(position);
		// Two spaces separate name and code, and the code loses its first character, e.g. name
		// "ABC" with code "x600000" shows "ABC  600000"; the code must have at least one character
		// or substring throws.
		holder.itemStockInfo.setText(el.mPositionStockName + "  " + el.mPositionStockCode.substring(1));
		// The market value is rounded to a whole number, e.g. 12345.6 shows as 12346.
		holder.itemStockMarketValue.setText(String.format("%.0f", el.mPositionMarketValue));
		
		holder.itemStockBuyPrice.setText(String.format("%.2f", el.mPositionStockBuyPrice));
		holder.itemStockNowPrice.setText(String.format("%.2f", el.mPositionStockNowPrice));
		
		holder.itemStockBuyNumber.setText(el.mPositionStockBuyNumber);
		holder.itemStockCanSellNumber.setText(el.mPositionStockCanSellNumber);
		
		holder.itemStockProfitLoss.setText(String.format("%.2f", el.mPositionProfitLoss));
		holder.itemStockProfitLossRate.setText(String.format("%.2f", el.mPositionProfitLossRate) + "%");
		// Every branch sets both colours because a recycled row still carries the colour of its
		// previous element. A rate below zero gives the library's green, above zero red, and
		// exactly zero the main font colour. The profit amount follows the rate's sign, not its
		// own.
		if (el.mPositionProfitLossRate < 0) {
			holder.itemStockProfitLoss.setTextColor(ContextCompat.getColor(mContext, com.telvavan.app.lib.R.color.color_green));
			holder.itemStockProfitLossRate.setTextColor(ContextCompat.getColor(mContext, com.telvavan.app.lib.R.color.color_green));
		} else if (el.mPositionProfitLossRate > 0) {
			holder.itemStockProfitLoss.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
			holder.itemStockProfitLossRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_red));
		} else {
			holder.itemStockProfitLoss.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
			holder.itemStockProfitLossRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_font_main));
		}
		return convertView;
	}
	
	public class ViewHolder {
		TextView itemStockInfo;
		TextView itemStockMarketValue;
		TextView itemStockProfitLoss;
		TextView itemStockProfitLossRate;
		
		TextView itemStockNowPrice;
		TextView itemStockBuyPrice;
		TextView itemStockBuyNumber;
		TextView itemStockCanSellNumber;
	}
}

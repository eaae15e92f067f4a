/*
 * Binds a growing list of ForecastElement records to rows built from list_item_user_forecast.
 * Callers add pages with addItems or reset the list with clear, and both call
 * notifyDataSetChanged. getView then reads dataArr by position and fills in the row: dates, stock
 * name and code, forecast percent, entry and target price, cycle length and a status icon, with
 * colours picked by sign. Whether a row shows its date header depends on the element before it, so
 * the order of dataArr decides which headers appear.
 */
package com.norvoto.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ForecastElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

public class UserForecastAdapter extends ImageBaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * Backing list in display order; getCount, getItem and getView index into it, and getView also
	 * reads the element at position-1.
	 */
	private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();
	/**
	 * Paging flags kept for the list owner, starting at page 1 with more pages assumed; nothing in
	 * this class reads or changes them.
	 */
	public boolean isLoading 	= false;
	public int nowPage 			= 1;
	public boolean hasNext 		= true;
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag, so every view below is set again on each call.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_user_forecast, null);
			holder.itemDate 		= (TextView) convertView.findViewById(R.id.item_home_two_date);
			holder.itemName			= (TextView) convertView.findViewById(R.id.item_home_two_stock_name);
			holder.itemCode			= (TextView) convertView.findViewById(R.id.item_home_two_stock_code);
			holder.itemTime 		= (TextView) convertView.findViewById(R.id.item_home_two_time);
			holder.itemRange 		= (TextViewMedium) convertView.findViewById(R.id.item_home_two_range);
			holder.itemCycle 		= (TextView) convertView.findViewById(R.id.item_home_two_cycle);
			holder.itemForecastPrice= (TextViewMedium) convertView.findViewById(R.id.item_home_two_forecast_price);
			holder.itemTargetPrice 	= (TextViewMedium) convertView.findViewById(R.id.item_home_two_target_price);
			holder.itemSurplusTime 	= (TextView) convertView.findViewById(R.id.item_home_two_surplus);
			holder.itemStatus 		= (ImageView) convertView.findViewById(R.id.item_home_two_status);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ForecastElement nowElement = dataArr.get(position);
		ForecastElement lastElement = null;
		// The first row has no predecessor, so lastElement stays null and the date header falls
		// through to the visible branch.
		if(position != 0)
			lastElement = dataArr.get(position-1);
		
		// createTimeLong is a numeric string parsed with Long.valueOf; both labels are cleared
		// when it is missing so a recycled row does not keep an older date.
		if(!StringTools.isNull(nowElement.createTimeLong))
		{
			holder.itemDate.setText(DateUtil.getDateTimeInMillis1(Long.valueOf(nowElement.createTimeLong)) + " 发布");	
			holder.itemTime.setText(DateUtil.getDateTimeInMillis(Long.valueOf(nowElement.createTimeLong)) + "发布");
		}
		else
		{
			holder.itemDate.setText("");
			holder.itemTime.setText("");
		}
		holder.itemName.setText(nowElement.stockName);
		// Drops the first two characters of the code, so the code must be at least two characters
		// long or substring throws.
		holder.itemCode.setText(nowElement.stockCode.substring(2));
		
		// The plus sign is added by hand for zero and positive values, while String.format
		// supplies the minus; %.0f rounds, so 4.6 shows as +5% and -3.2 as -3%.
		holder.itemRange.setText((nowElement.forecastPercent < 0 ? "" : "+")+String.format("%.0f", nowElement.forecastPercent)+"%");
		holder.itemForecastPrice.setText(String.format("%.2f", nowElement.forecastPrice));
		// Target price is the entry price moved by the forecast percent: 10.00 at +5 gives
		// 10.00*1.05 = 10.50.
		holder.itemTargetPrice.setText(String.format("%.2f", nowElement.forecastPrice*(1+nowElement.forecastPercent/100)));
		holder.itemTargetPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		holder.itemCycle.setText(nowElement.endDay+"交易日");
	
		// Range colour follows the sign: red above zero, green below and white at exactly zero.
		if(nowElement.forecastPercent >0)
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		else if(nowElement.forecastPercent < 0)
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		else
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
		
		// Status "1" is still running, so the row shows the remaining days and hides the icon;
		// otherwise the row reads as finished and status "0" or "2" picks the success or failure
		// icon.
		if(nowElement.forecastStatus.equals("1"))
		{
			holder.itemSurplusTime.setText("剩余"+nowElement.surplusDay+"天");
			holder.itemStatus.setImageResource(R.mipmap.ic_forecast_no_result);
			holder.itemStatus.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.itemSurplusTime.setText("已完成");
			holder.itemStatus.setVisibility(View.VISIBLE);
			if(nowElement.forecastStatus.equals("0"))
				holder.itemStatus.setImageResource(R.mipmap.ic_forecast_success);
			else if(nowElement.forecastStatus.equals("2"))
				holder.itemStatus.setImageResource(R.mipmap.ic_forecast_fail);
		}
		// Show the date header only on the first item of each day
		if(lastElement != null && !StringTools.isNull(nowElement.createTimeLong) && !StringTools.isNull(lastElement.createTimeLong))
		{
			// Compares the formatted day strings of this row and the row above: two forecasts on
			// the same day give equal strings, so the second row hides its header. Visibility is
			// set in every branch because the view may be recycled.
			String nowDate = DateUtil.getDateTimeInMillis1(Long.valueOf(nowElement.createTimeLong));
			String lastDate = DateUtil.getDateTimeInMillis1(Long.valueOf(lastElement.createTimeLong));
			if(nowDate.equals(lastDate))
				holder.itemDate.setVisibility(View.GONE);
			else
				holder.itemDate.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.itemDate.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView itemDate;
		TextView itemName;
		TextView itemCode;
		TextView itemTime;
		TextViewMedium itemRange;
		TextView itemCycle;
		TextViewMedium itemForecastPrice;
		TextViewMedium itemTargetPrice;
		TextView itemSurplusTime;
		ImageView itemStatus;
	}
	
	/**
	 * Keeps the context for colour lookups in getView and builds the inflater used for new rows.
	 */
	public UserForecastAdapter(Context context)
	{
		super(context);
		this.mContext 		= context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends a page after the rows already present and refreshes the list; an empty page only
	 * triggers the refresh.
	 */
	public void addItems(ArrayList<ForecastElement> param){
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
		// Every row reports the same id, 0.
		return 0;
	}
}

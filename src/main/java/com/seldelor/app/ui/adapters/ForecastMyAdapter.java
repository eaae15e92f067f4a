/*
 * Shows a flat list of forecasts, one row per ForecastElement, with creation time, stock, cycle,
 * signed percentage, status icon and text, and like and comment counts. addItem, addItems and
 * clear change dataArr and notify the view, and getView binds a row through a ViewItemHolder kept
 * in the view tag. The isLoading, nowPage and hasNext fields are paging state for callers and are
 * not read here.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;

public class ForecastMyAdapter extends BaseAdapter {
	private LayoutInflater mInflater ;
	/**
	 * Keeps the context for colour lookups in getView as well as for the inflater.
	 */
	public ForecastMyAdapter(Context c) {
		context = c;
		mInflater = LayoutInflater.from(context);
	}
	private Context context;
	/**
	 * Rows appear in insertion order; nothing here sorts or groups them.
	 */
	private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();
    public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;
	
	public void addItem(ForecastElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<ForecastElement> arr) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewItemHolder viewItemHolder = null;

		if (null == convertView) {
			viewItemHolder = new ViewItemHolder();
			// Each new row is inflated once here; recycled rows skip the findViewById calls and
			// reuse the holder from the tag.
			convertView = mInflater.inflate(R.layout.list_item_forecast_my, null);
			viewItemHolder.forecastStatusImg = (ImageView) convertView
					.findViewById(R.id.item_my_forecast_status_img);
			viewItemHolder.forecastTime = (TextView) convertView
					.findViewById(R.id.item_my_forecast_time);
			viewItemHolder.forecastStock = (TextView) convertView
					.findViewById(R.id.item_my_forecast_stock);
			viewItemHolder.forecastCycle = (TextView) convertView
					.findViewById(R.id.item_my_forecast_cycle);
			viewItemHolder.forecastRange = (TextView) convertView
					.findViewById(R.id.item_my_forecast_range);
			viewItemHolder.forecastLikesCount = (TextView) convertView
					.findViewById(R.id.item_my_forecast_likesCount);
			viewItemHolder.forecastReplyCount = (TextView) convertView
					.findViewById(R.id.item_my_forecast_replyCount);
			viewItemHolder.forecastStatus = (TextView) convertView
					.findViewById(R.id.item_my_forecast_status_txt);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}

		ForecastElement el = dataArr.get(position);

		// The code loses its first character and is wrapped in full-width parentheses after the
		// name.
		viewItemHolder.forecastStock.setText(el.stockName + "（"
				+ el.stockCode.substring(1) + "） ");
		viewItemHolder.forecastCycle.setText(el.forecastTime + "交易日 ");
		// Positive values get red text and one prefix; zero and negatives get green text and the
		// other prefix, and a negative number keeps its own minus sign, e.g. -2 shows as that
		// prefix followed by "-2%".
		if (el.forecastPercent > 0) {
			viewItemHolder.forecastRange.setTextColor(
					context.getResources().getColor(R.color.color_red));
			viewItemHolder.forecastRange.setText("上涨" + el.forecastPercent + "%");
		} else {
			viewItemHolder.forecastRange.setTextColor(
					context.getResources().getColor(com.telvavan.app.lib.R.color.color_green));
			viewItemHolder.forecastRange.setText("下跌" + el.forecastPercent + "%");
		}

		// forecastStatus is checked first. Underway and failed rows share ic_forecast_fail and
		// differ only by text colour. Any other result clears the text.
		if (el.forecastStatus.equals("underway")) {
			viewItemHolder.forecastStatus.setText("进行中");
			viewItemHolder.forecastStatusImg.setImageResource(R.mipmap.ic_forecast_fail);
			viewItemHolder.forecastStatus.setTextColor(
					context.getResources().getColor(R.color.color_font_main));
		} else if (el.forecastResult.equals("success")) {
			viewItemHolder.forecastStatus.setText("成功");
			viewItemHolder.forecastStatusImg.setImageResource(R.mipmap.ic_forecast_success);
			viewItemHolder.forecastStatus.setTextColor(
					context.getResources().getColor(R.color.colorPrimary));
		} else if (el.forecastResult.equals("fail")) {
			viewItemHolder.forecastStatus.setText("失败");
			viewItemHolder.forecastStatusImg.setImageResource(R.mipmap.ic_forecast_fail);
			viewItemHolder.forecastStatus.setTextColor(
					context.getResources().getColor(R.color.color_font_second));
		} else {
			viewItemHolder.forecastStatus.setText("");
		}
		
		// createTime, the grouping key in the other adapters, is shown here as plain text.
		viewItemHolder.forecastTime.setText(el.createTime);
		viewItemHolder.forecastLikesCount.setText(el.likesCount);
		viewItemHolder.forecastReplyCount.setText(el.cmtCount);
		
		return convertView;
	}
	
	@SuppressWarnings("unused")
	private class ViewItemHolder {
		public TextView forecastTime;
		public TextView forecastStock;
		public TextView forecastCycle;
		public TextView forecastRange;
		public TextView forecastStatus;
		public ImageView forecastStatusImg;
		public TextView forecastLikesCount;
		public TextView forecastReplyCount;
	}
}

/*
 * Shows price forecasts in a list. Each row holds the forecaster's avatar, the publish time, the
 * stock, the predicted percentage, the starting and target prices, the period, and either the days
 * left or a result icon. Rows are appended with addItems or removed with clear, and getView reuses
 * views through a ViewHolder stored as the tag. One listener from the constructor serves every
 * avatar and reads the row's element from the avatar's tag. An index of 1 turns on alternating row
 * backgrounds.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ForecastElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

public class HomeTwoAdapter extends ImageBaseAdapter {
	private ArrayList<ForecastElement> dataArr = new ArrayList<>();

	private LayoutInflater inflater;

	private Context mContext;

	private View.OnClickListener clickListener;

	private int index;

	public boolean isLoading = false;

	public int nowPage = 1;

	public boolean hasNext = true;

	public HomeTwoAdapter(Context mContext,int index,View.OnClickListener clickListener) {
		super(mContext);
		this.mContext = mContext;
		this.index = index;
		inflater = LayoutInflater.from(mContext);
		this.clickListener = clickListener;
	}

	public void addItems(ArrayList<ForecastElement> data) {
		this.dataArr.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		this.dataArr.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_home_two, null);
			holder = new ViewHolder();
			holder.itemContentLayout = (LinearLayout) convertView.findViewById(R.id.item_home_two_content_layout);
			holder.itemUserIcon = (ImageView) convertView.findViewById(R.id.item_home_two_user_icon);
			// The listener is attached once at inflation; recycled rows keep it, and only their
			// tag changes.
			holder.itemUserIcon.setOnClickListener(clickListener);
			holder.itemTime = (TextView) convertView.findViewById(R.id.item_home_two_time);
			holder.itemStockName = (TextView) convertView.findViewById(R.id.item_home_two_stock_name);
			holder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_home_two_range);
			holder.itemCycle = (TextView) convertView.findViewById(R.id.item_home_two_cycle);
			holder.itemForecastPrice = (TextViewMedium) convertView.findViewById(R.id.item_home_two_forecast_price);
			holder.itemTargetPrice = (TextViewMedium) convertView.findViewById(R.id.item_home_two_target_price);
			holder.itemSurplusTime = (TextView) convertView.findViewById(R.id.item_home_two_surplus);
			holder.itemStatus = (ImageView) convertView.findViewById(R.id.item_home_two_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ForecastElement element = this.dataArr.get(position);
		if(!StringTools.isNull(element.createTimeLong)){
			// The creation time is a string of milliseconds parsed by Long.valueOf, which throws
			// NumberFormatException on non-numeric text. An empty value clears the text so a
			// recycled row shows no stale time.
			holder.itemTime.setText(DateUtil.getDateTimeInMillis(Long.valueOf(element.createTimeLong)) + "发布");
		}else {
			holder.itemTime.setText("");
		}
		holder.itemStockName.setText(element.stockName);
		// The percentage is rounded to a whole number: 4.6 shows as +5% and -3 as -3%. Zero gets a
		// plus here, while the colouring below treats zero as neutral.
		holder.itemRange.setText((element.forecastPercent < 0 ? "" : "+") + String.format("%.0f",element.forecastPercent) + "%");

		holder.itemForecastPrice.setText(String.format("%.2f",element.forecastPrice));
		// The target is the forecast price raised by the percentage: 10.00 with 20 gives 10.00 *
		// 1.2 = 12.00. It is always red, whatever the direction.
		holder.itemTargetPrice.setText(String.format("%.2f",element.forecastPrice * (1 + (element.forecastPercent / 100))));
		holder.itemTargetPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		holder.itemCycle.setText(element.endDay + "交易日");

		if(element.forecastPercent > 0){
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		}else if(element.forecastPercent < 0){
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		}else {
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
		}

		// Status "1" shows the days left and hides the icon with INVISIBLE, which keeps its space
		// in the layout. Any other status shows the finished label and makes the icon visible.
		if(element.forecastStatus.equals("1")){
			holder.itemSurplusTime.setText("剩余" + element.surplusDay + "天");
			holder.itemStatus.setImageResource(R.mipmap.ic_forecast_no_result);
			holder.itemStatus.setVisibility(View.INVISIBLE);
		}else {
			holder.itemSurplusTime.setText("已完成");
			holder.itemStatus.setVisibility(View.VISIBLE);
			// Only 0 and 2 set an image. Another code keeps the image left by the previous bind of
			// this view.
			if(element.forecastStatus.equals("0")){
				holder.itemStatus.setImageResource(R.mipmap.ic_forecast_success);
			}else if(element.forecastStatus.equals("2")){
				holder.itemStatus.setImageResource(R.mipmap.ic_forecast_fail);
			}
		}

		// A full web address loads directly, other non-empty values get the fixed static base
		// address in front, and an empty value clears the image.
		if(!StringTools.isNull(element.forecastUser.iconUrl)){
			if(StringTools.isWebsite(element.forecastUser.iconUrl)){
				loadImageNoWhite(element.forecastUser.iconUrl,holder.itemUserIcon);
			}else {
				loadImageNoWhite("http://www.app-host.example/static/" + element.forecastUser.iconUrl,holder.itemUserIcon);
			}
		}else {
			holder.itemUserIcon.setImageDrawable(null);
		}

		//黑色背景颜色区分
		if(this.index == 1) {
			// By position parity, even rows use color_main_bg_black2 and odd rows use
			// color_main_bg_black3. With any other index the layout background is never set here.
			if (position % 2 == 0) {
				holder.itemContentLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_main_bg_black2));
			} else {
				holder.itemContentLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_main_bg_black3));
			}
		}

		// This is set on every bind so the shared avatar listener receives this row's element, not
		// the one the view showed when it was created.
		holder.itemUserIcon.setTag(element);

		return convertView;
	}

	private class ViewHolder {
		// 布局
		LinearLayout itemContentLayout;
		// 头像
		ImageView itemUserIcon;
		// 时间
		TextView itemTime;
		// 股票名称
		TextView itemStockName;
		// 预测涨幅
		TextViewMedium itemRange;
		//周期
		TextView itemCycle;
		//预测价格
		TextViewMedium itemForecastPrice;
		//目标价格
		TextViewMedium itemTargetPrice;
		//预测结果
		ImageView itemStatus;
		//剩余时间
		TextView itemSurplusTime;
	}
}

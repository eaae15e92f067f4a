/*
 * Backs a forecast ranking list. Each ForecastElement row shows the forecaster's avatar, nickname
 * and level, the publish time, the stock name and code, the forecast percentage, and the cycle in
 * trading days. Rows are added through addItem and addItems and reused through a ViewHolder kept
 * in the view tag. Avatars load through ImageBaseAdapter.loadImage with a shared listener that
 * fades an image in the first time its URI finishes loading.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

//预测排行列表适配器.
public class RankTableOneAdapter extends ImageBaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();
	/**
	 * One listener instance serves every row. The record of already shown URIs lives in a static
	 * list, so all adapters of this class share it.
	 */
	private AnimateFirstDisplayListener imageLoadListener = new AnimateFirstDisplayListener();

	public boolean isLoading = false;;
	public int nowPage = 1;
	public boolean hasNext = true; // 是否有下一页数据

	public RankTableOneAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	public void addItem(ForecastElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<ForecastElement> arr) {
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}

	/**
	 * Unlike the add methods, this does not call notifyDataSetChanged, so the list view is not
	 * told about the emptied data until a later notify.
	 */
	public void clear() {
		dataArr.clear();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_rank_table_one, null);
			holder.itemUserIcon = (ImageView) convertView.findViewById(R.id.item_rank_user_icon);
			holder.itemUserNickName = (TextView) convertView.findViewById(R.id.item_rank_user_nickname);
			holder.itemUserLevel = (TextView) convertView.findViewById(R.id.user_level);
			holder.itemForecastTime = (TextView) convertView.findViewById(R.id.item_rank_forecast_time);
			holder.itemForecastStockName = (TextView) convertView.findViewById(R.id.item_rank_forecast_name);
			holder.itemForecastStockCode = (TextView) convertView.findViewById(R.id.item_rank_forecast_code);
			holder.itemForecastPercent = (TextView) convertView.findViewById(R.id.item_rank_forecast_percent);
			holder.itemForecastCycle = (TextView) convertView.findViewById(R.id.item_rank_forecast_cycle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ForecastElement forecastElement = dataArr.get(position);
		holder.itemUserNickName.setText(forecastElement.forecastUser.nickName);
		// The level is zero-padded to two digits, so 5 shows as "Lv: 05" and 12 as "Lv: 12".
		holder.itemUserLevel.setText("Lv: " + String.format("%02d", forecastElement.forecastUser.level));
		// createTimeLong is parsed as milliseconds since the epoch, and a non-numeric value throws
		// NumberFormatException.
		holder.itemForecastTime.setText("发布："+ DateUtil.dateFormat(new Date(Long.valueOf(forecastElement.createTimeLong))));
		holder.itemForecastStockName.setText(forecastElement.stockName);
		// The first character of the stock code is dropped for display, so an empty code throws
		// StringIndexOutOfBoundsException.
		holder.itemForecastStockCode.setText((forecastElement.stockCode).substring(1));
		// Shown with one decimal place, so 12.34 becomes "12.3%".
		holder.itemForecastPercent.setText(String.format("%.1f", forecastElement.forecastPercent) + "%");
		holder.itemForecastCycle.setText(forecastElement.forecastTime +"交易日");
		// Only a strictly positive percentage gets the red shape. Zero and negative values both
		// get green.
		if (forecastElement.forecastPercent > 0) {
			holder.itemForecastPercent.setBackgroundResource(R.drawable.shape_btn_red);
		} else {
			holder.itemForecastPercent.setBackgroundResource(R.drawable.shape_btn_green);
		}
		// A URL accepted by isWebsite loads directly, and other non-empty values are prefixed with
		// IMG_SERVER_HOST. An empty value shows the default icon and loads nothing.
		if (!StringTools.isNull(forecastElement.forecastUser.iconUrl)) {
			if(StringTools.isWebsite(forecastElement.forecastUser.iconUrl)){
				loadImage(forecastElement.forecastUser.iconUrl, holder.itemUserIcon, imageLoadListener);
			}else{
				loadImage(ConnectionManager.IMG_SERVER_HOST + forecastElement.forecastUser.iconUrl, holder.itemUserIcon, imageLoadListener);
			}
		} else {
			holder.itemUserIcon.setImageResource(R.mipmap.def_icon);
		}

		return convertView;
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// A null bitmap leaves the view untouched. Otherwise the 500 ms fade runs only when
			// the URI is not yet in displayedImages, and then the URI is recorded. Later loads of
			// the same image, in any row, appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public class ViewHolder {
		public ImageView itemUserIcon;
		public TextView itemUserNickName;
		public TextView itemUserLevel;
		public TextView itemForecastTime;
		public TextView itemForecastStockName;
		public TextView itemForecastStockCode;
		public TextView itemForecastPercent;
		public TextView itemForecastCycle;
	}
}

/*
 * Backs a list of stock quotes held in dataArr, and every mutator calls notifyDataSetChanged so
 * the list redraws. refresh copies close, previous close and time from a map keyed by stock code,
 * recomputes gain and marks rows whose close changed. getView formats price, change and percentage
 * and colours each row by the sign of the change. It also shows signal state when isVip is set and
 * flashes changed rows. refreshMS1 updates only the signal fields by the same code lookup.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.elements.StockElement;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 涨跌排行
 */
public class ChoiceFundAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<StockElement> dataArr = new ArrayList<StockElement>();

	// 按涨幅降序
	private Comparator<StockElement> comparatorDesc = new Comparator<StockElement>() {
		@Override
		public int compare(StockElement left, StockElement right) {
			return Float.compare(right.gain, left.gain);
		}
	};

	// 按涨幅升序
	private Comparator<StockElement> comparatorAsc = new Comparator<StockElement>() {
		@Override
		public int compare(StockElement left, StockElement right) {
			return Float.compare(left.gain, right.gain);
		}
	};

	private boolean isVip;// 是否进行智多星相关展示

	public ChoiceFundAdapter(Context context, boolean isVip) {
		this.context = context;
		this.isVip = isVip;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live list itself, so changes made through it do not trigger
	 * notifyDataSetChanged.
	 */
	public ArrayList<StockElement> getDataSource() {
		return dataArr;
	}

	public void addItem(StockElement item) {
		dataArr.add(item);
		notifyDataSetChanged();
	}

	public void addItem(ArrayList<StockElement> stocks) {
		dataArr.addAll(stocks);
		notifyDataSetChanged();
	}

	public void clear() {
		dataArr.clear();
		notifyDataSetChanged();
	}

	public void delete(String key) {
		for (int index = 0; index < dataArr.size(); index++) {
			StockElement item = dataArr.get(index);
			// Removes only the first item whose code equals key and then stops; with no match
			// nothing is removed, but the list still redraws.
			if (item.stockcode.equals(key)) {
				dataArr.remove(item);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新数据
	 * 
	 * @param stocks
	 */
	public void refresh(HashMap<String, StockElement> stocks) {
		for (StockElement item : dataArr) {
			if (stocks.containsKey(item.stockcode)) {
				StockElement data = stocks.get(item.stockcode);
				// isChange is recomputed only for codes found in the map; getView flashes a row on
				// every render while the flag stays true.
				item.isChange = !(item.close == data.close);
				item.close = data.close;
				item.prvClose = data.prvClose;
				item.time = data.time;
				float value = (item.close - item.prvClose);
				// A close near zero gives a change of zero instead of -prvClose: close 0 and
				// prvClose 10 give gain 0, not -100. A prvClose of 0 makes the division produce
				// NaN or infinity.
				if (item.close < 0.00001f) {
					value = 0;
				}
				// With close 10.5 and prvClose 10, the change is 0.5 and the gain is 100 * 0.5 /
				// 10 = 5.0.
				float valueWrap = 100.0f * value / item.prvClose;
				item.gain = valueWrap;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 单独刷新智多星的标识
	 */
	public void refreshMS1(HashMap<String, StockElement> stocks) {
		for (StockElement stock : dataArr) {
			if (stocks.containsKey(stock.stockcode)) {
				StockElement data = stocks.get(stock.stockcode);
				stock.ms1 = data.ms1;
				stock.signalTime = data.signalTime;
			}
		}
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
		ViewHolder holder = null;
		// A new row inflates its layout once and caches the views in a tag. A reused row takes
		// them from the tag, so every field must be set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_user_stock, null);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_stock_name);
			holder.itemCode = (TextViewRegular) convertView.findViewById(R.id.item_stock_code);
			holder.itemPrice = (TextViewMedium) convertView.findViewById(R.id.item_stock_price);
			holder.itemTime = (TextViewRegular) convertView.findViewById(R.id.item_stock_time);
			holder.itemStateShow = (TextView) convertView.findViewById(R.id.item_state_show);
			holder.itemStateLock = (ImageView) convertView.findViewById(R.id.item_state_lock);
			holder.itemStateDate = (TextView) convertView.findViewById(R.id.item_state_date);
			holder.layoutRise = (LinearLayout) convertView.findViewById(R.id.layout_rise);
			holder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_stock_range);
			holder.itemValue = (TextViewMedium) convertView.findViewById(R.id.item_stock_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StockElement item = dataArr.get(position);
		holder.itemName.setText(item.stockname);
		if (!StringTools.isNull(item.stockcode)) {
			// Drops the first two characters of the code before display.
			holder.itemCode.setText(item.stockcode.substring(2));
		} else {
			holder.itemCode.setText("");
		}
		holder.itemPrice.setText(String.format("%.2f", item.close));
		if (!StringTools.isNull(item.time)) {
			// time is in HHMM form, so "0930" is shown as "09:30".
			holder.itemTime.setText(
					item.time.substring(0, 2) + ":" + item.time.substring(2));
		} else {
			holder.itemTime.setText("");
		}
		// The same change calculation as in refresh runs again here, so the display does not
		// depend on gain having been set.
		float value = (item.close - item.prvClose);
		if (item.close < 0.00001f) {
			value = 0;
		}
		float valueWrap = 100.0f * value / item.prvClose;
		// Each branch sets every colour and background, so a reused row never keeps the styling of
		// a different sign. A zero change also shows "+0.00".
		if(value >0) {
			holder.itemRange.setText("+" + String.format("%.2f", valueWrap) + "%");
			holder.itemValue.setText("+" + String.format("%.2f", value));
			holder.layoutRise.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
			holder.itemPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));

			holder.itemRange.setTextColor(ContextCompat.getColor(context,R.color.color_white));
			holder.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_white));
		}
		else if(value <0){
			holder.itemRange.setText(String.format("%.2f", valueWrap) + "%");
			holder.itemValue.setText("" + String.format("%.2f", value));
			holder.layoutRise.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
			holder.itemPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
			holder.itemRange.setTextColor(ContextCompat.getColor(context,R.color.color_white));
			holder.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_white));
		}else{
			holder.itemRange.setText(String.format("%.2f", valueWrap) + "%");
			holder.itemValue.setText("+" + String.format("%.2f", value));
			holder.layoutRise.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
			holder.itemPrice.setTextColor(ContextCompat.getColor(context, R.color.color_white));
			holder.itemRange.setTextColor(ContextCompat.getColor(context,R.color.color_black));
			holder.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_black));
		}

		// Non-VIP rows hide the signal text and show the lock instead.
		if (isVip) {
			holder.itemStateShow.setVisibility(View.VISIBLE);
			holder.itemStateLock.setVisibility(View.GONE);

			// 智多星标识为0.0，表示没有信号
			if (item.ms1 == 0F) {
				holder.itemStateShow.setText("-");
				holder.itemStateShow.setTextColor(ContextCompat.getColor(context, R.color.color_font_second));
				holder.itemStateDate.setText("暂无信号");
			} else {
				// 卖出
				if (item.ms1 > 0F) {
					holder.itemStateShow.setText("卖出");
					holder.itemStateShow.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
				}
				// 买入
				else if (item.ms1 < 0F) {
					holder.itemStateShow.setText("买入");
					holder.itemStateShow.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
				}

				if (item.signalTime != 0) {
					holder.itemStateDate.setText(DateUtil.toDifferDate3(item.signalTime));
				} else {
					holder.itemStateDate.setText("未知");
				}
			}
		} else {
			holder.itemStateShow.setVisibility(View.GONE);
			holder.itemStateLock.setVisibility(View.VISIBLE);
			holder.itemStateDate.setText("VIP展示");
		}

		// Rows whose close did not change get no animation call here.
		if (item.isChange) {
			startFlick(holder.layoutRise);
		}
		return convertView;
	}

	private void startFlick(View view) {
		if (null == view) {
			return;
		}
		// Fades from full to 0.4 opacity over 500 ms, then plays once in reverse back to full, for
		// 1 second in total.
		Animation alphaAnimation = new AlphaAnimation(1, 0.4f);
		alphaAnimation.setDuration(500);// 设置动画持续时间
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(1);// 设置重复次数
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	/**
	 * Caches one row's views so that getView looks them up only when it inflates a row.
	 */
	private class ViewHolder {
		TextView itemName;// 名称
		TextViewRegular itemCode;// 代码
		TextViewMedium itemPrice;// 价格
		TextViewRegular itemTime;// 时间

		TextView itemStateShow;// 状态
		ImageView itemStateLock;// 权限
		TextView itemStateDate;// 更新时间

		LinearLayout layoutRise;// 背景
		TextViewMedium itemRange;// 涨幅
		TextViewMedium itemValue;// 涨额
	}
}

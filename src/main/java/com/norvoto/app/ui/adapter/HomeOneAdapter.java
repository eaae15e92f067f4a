/*
 * Feeds a ranked list of recommended stocks, filled page by page through addItems, which also
 * replaces the VIP flag, and emptied by clear. getView reuses row views through a ViewHolder kept
 * in the tag and binds the rank, name, industry, current and buy prices, and the gain since
 * buying. Without VIP, the real name appears only in the first three rows. The gain is computed
 * while binding and written back into the element.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;

public class HomeOneAdapter extends BaseAdapter {
	private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();

	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * The paging fields are public and unused here; the caller drives incremental loading with
	 * them.
	 */
	public boolean isLoading = false;

	public int nowPage = 1;

	public boolean hasNext = true;

	/**
	 * Replaced on every addItems call, and the new value applies to every row on the next redraw,
	 * including rows added earlier.
	 */
	private boolean isVip;

	public HomeOneAdapter(Context mContext, boolean isVip) {
		super();
		this.mContext = mContext;
		this.isVip = isVip;
		inflater = LayoutInflater.from(mContext);
	}

	public void addItems(ArrayList<RecommendStockElement> data, boolean isVip) {
		this.isVip = isVip;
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
			convertView = inflater.inflate(R.layout.list_item_home_one, null);
			holder = new ViewHolder();
			holder.itemRank = (TextViewMedium) convertView.findViewById(R.id.item_home_one_rank);
			holder.itemStockName = (TextView) convertView.findViewById(R.id.item_home_one_stock_name);
			holder.itemStockCode = (TextViewRegular) convertView.findViewById(R.id.item_home_one_stock_code);
			holder.itemPriceNow = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price_1);
			holder.itemPrice = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price);
			holder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_home_one_range);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The top three ranks get their own badge backgrounds. Later rows clear the background
		// with 0 so a recycled top-three view does not keep its badge.
		if (position == 0) {
			holder.itemRank.setBackgroundResource(R.drawable.shape_home_one_first);
			holder.itemRank.setText("1");
		} else if (position == 1) {
			holder.itemRank.setBackgroundResource(R.drawable.shape_home_one_second);
			holder.itemRank.setText("2");
		} else if (position == 2) {
			holder.itemRank.setBackgroundResource(R.drawable.shape_home_one_third);
			holder.itemRank.setText("3");
		} else {
			holder.itemRank.setBackgroundResource(0);
			holder.itemRank.setText((position + 1) + "");
		}

		RecommendStockElement element = this.dataArr.get(position);
		if (isVip) {
			holder.itemStockName.setText(element.stockName);
		} else {
			// Without VIP, positions 0 to 2 show the name and every later row shows the fixed
			// placeholder text instead.
			if (position > 2) {
				holder.itemStockName.setText("VIP服务");
			} else {
				holder.itemStockName.setText(element.stockName);
			}
		}

		// This view receives the industry, with a fixed fallback label when StringTools.isNull
		// reports it empty.
		holder.itemStockCode.setText(StringTools.isNull(element.industry) ? "其他" : element.industry);
		holder.itemPriceNow.setText(String.format("%.2f",element.nowPrice));
		holder.itemPrice.setText(" / " + String.format("%.2f",element.buyPrice));

		// The current price is coloured against the previous close, not against the buy price.
		float diff = element.nowPrice - element.preClose;
		if (diff > 0) {
			holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		} else if (diff < 0) {
			holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		}else {
			holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
		}

		// The gain is measured from the buy price and stored on the element, so binding changes
		// the shared data. Now 11.00 and buy 10.00 give 1.00 * 100 / 10.00 = 10.00, shown as
		// +10.00%.
		element.stockPresent = (element.nowPrice - element.buyPrice)*100 / element.buyPrice;
		// Only a positive gain gets an explicit plus. Zero shows 0.00%, and a negative value
		// carries the minus from the format.
		if(element.stockPresent > 0){
			holder.itemRange.setText("+" + String.format("%.2f", element.stockPresent) + "%");
		}else {
			holder.itemRange.setText(String.format("%.2f", element.stockPresent) + "%");
		}

		// The range background is the red drawable whatever the sign of the gain.
		holder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);

		return convertView;
	}

	private class ViewHolder {
		// 排名-数字
		TextViewMedium itemRank;

		// 股票名称
		TextView itemStockName;

		// 所属行业
		TextViewRegular itemStockCode;

		// 实时价格
		TextViewMedium itemPriceNow;

		// 交易价格
		TextViewMedium itemPrice;

		// 当前涨幅
		TextViewMedium itemRange;
	}
}

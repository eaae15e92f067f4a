/*
 * Lists simulated-trading users with the stock each holds, numbered by list position. Rows are
 * appended with addItems or removed with clear, and getView reuses row views through a ViewHolder
 * kept in the view tag. Each row binds the name, a shortened code, the current and trade prices,
 * the gain against the trade price marked by sign, and the user's avatar, which is loaded through
 * the inherited image helper.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.SimulationUserElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;

public class HomeThreeAdapter extends ImageBaseAdapter {
	private ArrayList<SimulationUserElement> dataArr = new ArrayList<>();

	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * The paging fields are public and not read in this class.
	 */
	public boolean isLoading = false;

	public int nowPage = 1;

	public boolean hasNext = true;

	public HomeThreeAdapter(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public void addItems(ArrayList<SimulationUserElement> data) {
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
			convertView = inflater.inflate(R.layout.list_item_home_three, null);
			holder = new ViewHolder();
			holder.itemRank = (TextViewMedium) convertView.findViewById(R.id.item_home_three_rank);
			holder.itemUserIcon = (ImageView) convertView.findViewById(R.id.item_home_three_user_icon);
			holder.itemStockName = (TextView) convertView.findViewById(R.id.item_home_three_stock_name);
			holder.itemStockCode = (TextViewRegular) convertView.findViewById(R.id.item_home_three_stock_code);
			holder.itemPriceNow = (TextViewMedium) convertView.findViewById(R.id.item_home_three_price_1);
			holder.itemPrice = (TextViewMedium) convertView.findViewById(R.id.item_home_three_price);
			holder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_home_three_range);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SimulationUserElement element = this.dataArr.get(position);
		holder.itemStockName.setText(element.stockName);
		// The first two characters of the code are dropped, so "ab123456" shows as 123456. A code
		// shorter than two characters throws StringIndexOutOfBoundsException.
		holder.itemStockCode.setText(element.stockCode.substring(2));
		holder.itemPriceNow.setText(String.format("%.2f", element.nowPrice));
		holder.itemPrice.setText(" / " + String.format("%.2f", element.price));

		// The price colour compares with the previous close, while the range below compares with
		// the trade price.
		float diff = element.nowPrice - element.preClose;
		if (diff > 0) {
			holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		} else if (diff < 0) {
			holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		}else {
			holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
		}

		// This is the gain in percent against the trade price. Now 9.50 and price 10.00 give -0.50
		// / 10.00 * 100 = -5.00, shown as -5.00% on the green drawable. Here the range changes its
		// background, not its text colour.
		float present = (element.nowPrice - element.price) / element.price * 100;
		if (present > 0) {
			holder.itemRange.setText("+" + String.format("%.2f", present) + "%");
			holder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
		} else if (present < 0) {
			holder.itemRange.setText(String.format("%.2f", present) + "%");
			holder.itemRange.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
		}else {
			holder.itemRange.setText(String.format("%.2f", present) + "%");
			holder.itemRange.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
		}

		// A full web address is loaded as is. Any other non-empty value is treated as a relative
		// path and gets the fixed static base address in front.
		if(!StringTools.isNull(element.user.iconUrl)){
			if(StringTools.isWebsite(element.user.iconUrl)){
				loadImageNoWhite(element.user.iconUrl,holder.itemUserIcon);
			}else {
				loadImageNoWhite("http://www.app-host.example/static/" + element.user.iconUrl,holder.itemUserIcon);
			}
		} else {
			// Clearing the image stops a recycled row from showing the previous user's avatar.
			holder.itemUserIcon.setImageDrawable(null);
		}

		// The rank is position + 1 and is rewritten on every bind.
		holder.itemRank.setText((position + 1) + "");

		return convertView;
	}

	private class ViewHolder {
		// 排名
		TextViewMedium itemRank;

		// 用户头像
		ImageView itemUserIcon;

		// 股票名称
		TextView itemStockName;

		// 股票编号
		TextViewRegular itemStockCode;

		// 实时价格
		TextViewMedium itemPriceNow;

		// 交易价格
		TextViewMedium itemPrice;

		// 当前涨幅
		TextViewMedium itemRange;
	}
}

/*
 * Backs a list of buy/sell records. Rows are appended page by page with addItems or emptied with
 * clear, and each call ends in notifyDataSetChanged so the list redraws. getView inflates a row
 * once, keeps its four TextViews in a ViewHolder stored as the view's tag, and rebinds them when
 * the view is reused. Each row shows a 1-based number, both prices to two decimals and the change
 * from buy to sell, coloured by its sign.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.account.BSAction;
import com.norvoto.app.client.R;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;

public class GameRecordAdapter extends BaseAdapter {
	private ArrayList<BSAction> dataArr = new ArrayList<>();

	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * The paging fields are public and never read inside the adapter; the owning screen sets and
	 * checks them while loading pages.
	 */
	public boolean isLoading = false;

	public int nowPage = 1;

	public boolean hasNext = true;

	public GameRecordAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public void addItems(ArrayList<BSAction> data) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_game_record, null);
			holder = new ViewHolder();
			holder.itemNo = (TextView) convertView.findViewById(R.id.item_game_record_no);
			holder.itemBuyPrice = (TextView) convertView.findViewById(R.id.item_game_record_buy_price);
			holder.itemSellPrice = (TextView) convertView.findViewById(R.id.item_game_record_sell_price);
			holder.itemProfitRate = (TextView) convertView.findViewById(R.id.item_game_record_profit_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BSAction element = this.dataArr.get(position);
		holder.itemNo.setText((position + 1) + "");
		holder.itemBuyPrice.setText(String.format("%.2f",element.buyPrice));
		holder.itemSellPrice.setText(String.format("%.2f",element.sellPrice));

		float diff = element.sellPrice - element.buyPrice;
		// The rate is a fraction of the buy price. Buy 10.00 and sell 12.00 give 2.00 / 10.00 =
		// 0.2, shown as +20.00%. Sell 8.00 gives -0.2, shown as -20.00%, with the minus coming
		// from the format.
		float present = diff / element.buyPrice;
		// Every branch sets all three colours because a recycled view keeps the colours of the row
		// it last showed. A NaN rate, as when both prices are 0, fails both comparisons and falls
		// into the white 0.00% branch.
		if (present > 0) {
			holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemSellPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
			holder.itemProfitRate.setText("+" + String.format("%.2f", present * 100) + "%");
		} else if (present < 0) {
			holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemSellPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
			holder.itemProfitRate.setText(String.format("%.2f", present * 100) + "%");
		}else {
			holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
			holder.itemSellPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
			holder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
			holder.itemProfitRate.setText("0.00%");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView itemNo;
		TextView itemBuyPrice;
		TextView itemSellPrice;
		TextView itemProfitRate;
	}
}

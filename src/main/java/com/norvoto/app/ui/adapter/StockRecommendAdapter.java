/*
 * Shows recommended stocks as rows with name, current price, recommendation price and the percent
 * change since the recommendation. Items arrive through addItems and are removed by clear, and
 * each call refreshes the list. getView inflates or recycles a row through a ViewHolder and binds
 * one RecommendStockElement to it. Binding also writes the computed change into the element's
 * stockPresent field, so the element is updated each time its row is drawn.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

/**
 * 推荐股票列表数组
 *
 */
public class StockRecommendAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<RecommendStockElement> dataArr = new ArrayList<RecommendStockElement>();
	private final Context mContext;
	
	public StockRecommendAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}
	
	public void addItems(ArrayList<RecommendStockElement> arr){
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}
	
	public void clear(){
		dataArr.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataArr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_stock_recommend, null);
			viewHolder.itemStockName = (TextView) convertView.findViewById(R.id.item_stock_name);
			viewHolder.itemPriceNow = (TextViewMedium) convertView.findViewById(R.id.item_stock_now_price);
			viewHolder.itemPriceBuy = (TextViewMedium) convertView.findViewById(R.id.item_stock_buy_price);
			viewHolder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_stock_range);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RecommendStockElement mStockElement = dataArr.get(position);

		viewHolder.itemStockName.setText(mStockElement.stockName);
		
		viewHolder.itemPriceNow.setText(String.format("%.2f", mStockElement.nowPrice));
		viewHolder.itemPriceBuy.setText( " / "+ String.format("%.2f", mStockElement.buyPrice));

		// The current price is colored by comparing nowPrice with preClose: red when above, green
		// when below, white when equal.
		if (mStockElement.nowPrice - mStockElement.preClose > 0){
			viewHolder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
		}else if(mStockElement.nowPrice - mStockElement.preClose < 0){
			viewHolder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
		}else{
			viewHolder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
		}
		
		//推荐后股票现折算率 mStockElement.stockPresent
		mStockElement.stockPresent = (mStockElement.nowPrice - mStockElement.buyPrice)*100/mStockElement.buyPrice;
		// stockPresent, computed just above, is the change from buyPrice in percent. For example,
		// now 11.00 against buy 10.00 gives 1.00*100/10.00 = 10, shown as "+10.00%".
		if(mStockElement.stockPresent>0){
			viewHolder.itemRange.setText("+"+String.format("%.2f", mStockElement.stockPresent)+"%");
		}else{
			viewHolder.itemRange.setText(String.format("%.2f", mStockElement.stockPresent)+"%");
		}
		// Unlike the price color, zero is grouped with gains here, so a 0.00% change gets the red
		// background, while its text carries no plus sign.
		if(mStockElement.stockPresent<0){
			viewHolder.itemRange.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
		}else{
			viewHolder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
		}
		
		return convertView;
	}

	/**
	 * The static holder caches the four row views in the view tag, so recycled rows skip the
	 * lookups.
	 */
	private static class ViewHolder {
		TextView itemStockName;// 股票名称
		TextViewMedium itemPriceNow;//当前股价
		TextViewMedium itemPriceBuy; //推荐时股价
		TextViewMedium itemRange;//当前股价相比之前涨幅
	}
}

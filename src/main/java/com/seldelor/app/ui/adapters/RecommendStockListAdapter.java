/*
 * Binds RecommendStockElement rows to a list of picks, each showing name, code, trading day, buy
 * price, current price and a percentage. addItem and addItems append rows and refresh the view,
 * and getView reuses row views through a ViewHolder kept in the view tag. Unlike the other
 * recommendation adapters here, it takes no mode flag and masks no row.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RecommendStockElement;

import java.util.ArrayList;

public class RecommendStockListAdapter extends ImageBaseAdapter {

	private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
	
	public RecommendStockListAdapter(Context context) {
		super(context);
	}
	
	public void addItem(RecommendStockElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<RecommendStockElement> arr){
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	public void clear() {
		this.dataArr.clear();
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (v == null) {
			vHolder = new ViewHolder();
			
			// The first call for a slot inflates the layout and caches its six TextViews in the
			// holder; later calls with a recycled view read the holder back from the tag.
			v = inflater.inflate(R.layout.list_item_robot_recommend, null);
			vHolder.itemStockName = (TextView)v.findViewById(R.id.item_recommend_stock_name);
			vHolder.itemStockCode = (TextView)v.findViewById(R.id.item_recommend_stock_code);
			vHolder.itemDate = (TextView)v.findViewById(R.id.item_recommend_date);
			vHolder.itemStockBuyPrice = (TextView)v.findViewById(R.id.item_recommend_stock_buy_price);
			vHolder.itemStockSalePrice = (TextView)v.findViewById(R.id.item_recommend_stock_sale_price);
			vHolder.itemStockRange = (TextView)v.findViewById(R.id.item_recommend_stock_range);
			v.setTag(vHolder);
		}else {
			vHolder = (ViewHolder)v.getTag();
		}
		
		RecommendStockElement stock = dataArr.get(position);
		vHolder.itemStockName.setText(stock.stockName);
		vHolder.itemStockCode.setText(stock.stockCode.substring(1));
		// marketTime is shown as given, followed by the trading-day suffix 交易日.
		vHolder.itemDate.setText(stock.marketTime + "交易日");
		vHolder.itemStockBuyPrice.setText(""+ String.format("%.2f", Float.valueOf(stock.buyPrice)));
		// The sale-price column shows nowPrice. Like the buy price it needs numeric text and shows
		// two decimals, so 9.5 becomes 9.50.
		vHolder.itemStockSalePrice.setText(""+ String.format("%.2f", Float.valueOf(stock.nowPrice)));
		vHolder.itemStockRange.setText(String.format("%.2f", Float.valueOf(stock.stockPresent)) + "%");
		
		return v;
	}
	
	public class ViewHolder{
		TextView itemStockName, itemStockCode, itemStockBuyPrice, itemStockSalePrice, 
				itemStockRange, itemDate;
	}
	
}

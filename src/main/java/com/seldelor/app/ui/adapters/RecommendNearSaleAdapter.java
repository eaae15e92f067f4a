/*
 * Binds RecommendStockElement rows to a list, each row showing name, code, current price, sell
 * price and a month-day sale date. addItem and addItems append rows and refresh the view. getView
 * reuses row views through a ViewHolder kept in the view tag. The constructor flag controls
 * masking: with flag 1, rows from position 3 on hide the real name and code.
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

public class RecommendNearSaleAdapter extends ImageBaseAdapter {
    
    /**
     * Mode flag from the constructor; only the value 1 changes the output, by masking rows after
     * the third.
     */
    private int index;
	private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
	
	public RecommendNearSaleAdapter(Context context, int flag) {
		super(context);
		index = flag;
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
			
			v = inflater.inflate(R.layout.list_item_recommend_near_sale, null);
			vHolder.itemStockName = (TextView)v.findViewById(R.id.item_recommend_stock_name);
			vHolder.itemStockCode = (TextView)v.findViewById(R.id.item_recommend_stock_code);
			vHolder.itemStockPrice = (TextView)v.findViewById(R.id.item_recommend_stock_price);
			vHolder.itemSalePrice = (TextView)v.findViewById(R.id.item_recommend_stock_sale_price);
			vHolder.itemSaleDate = (TextView)v.findViewById(R.id.item_recommend_stock_sale_date);
			v.setTag(vHolder);
		}else {
			vHolder = (ViewHolder)v.getTag();
		}
		
		RecommendStockElement stock = dataArr.get(position);
		
		// In mode 1, positions 0 to 2 still show real data; from position 3 the name becomes XXXX
		// and the code becomes a view-after-purchase prompt.
		if (index == 1 && position > 2) {
			vHolder.itemStockName.setText("XXXX");
			vHolder.itemStockCode.setText("购买后查看");
		}else {
			vHolder.itemStockName.setText(stock.stockName);
			vHolder.itemStockCode.setText(stock.stockCode.substring(1));
		}
		vHolder.itemStockPrice.setText(""+ String.format("%.2f", Float.valueOf(stock.nowPrice)));
		vHolder.itemSalePrice.setText(""+ String.format("%.2f", Float.valueOf(stock.sellPrice)));
		// For a yyyy-MM-dd time string, substring(5) keeps MM-dd and the dash becomes 月, giving
		// MM月dd日.
		vHolder.itemSaleDate.setText(stock.time.substring(5).replace("-", "月") + "日");
		
		return v;
	}
	
	public class ViewHolder{
		TextView itemStockName, itemStockCode, itemStockPrice, itemSalePrice, itemSaleDate;
	}
	
}

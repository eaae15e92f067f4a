/*
 * Binds RecommendStockElement rows to a ranking list showing name, code and an annual range as a
 * percentage. addItem and addItems append rows, and getView recycles views through a ViewHolder
 * stored in the tag. With a constructor flag of 1, rows from position 3 on show XXXX and a
 * purchase prompt instead of name and code.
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

public class RecommendRankAdapter extends ImageBaseAdapter {
    
    private int index;
	private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
	
	public RecommendRankAdapter(Context context, int flag) {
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
			
			v = inflater.inflate(R.layout.list_item_recommend_rank, null);
			vHolder.itemStockName = (TextView)v.findViewById(R.id.item_recommend_stock_name);
			vHolder.itemStockCode = (TextView)v.findViewById(R.id.item_recommend_stock_code);
			vHolder.itemStockRange = (TextView)v.findViewById(R.id.item_recommend_stock_range);
			v.setTag(vHolder);
		}else {
			vHolder = (ViewHolder)v.getTag();
		}
		
		RecommendStockElement stock = dataArr.get(position);
		
		// Only mode 1 masks; with any other flag every row is shown in full.
		if (index == 1 && position > 2) {
			vHolder.itemStockName.setText("XXXX");
			vHolder.itemStockCode.setText("购买后查看");
		}else {
			vHolder.itemStockName.setText(stock.stockName);
			// Drops the first character of the code, so a code X600000 shows as 600000.
			vHolder.itemStockCode.setText(stock.stockCode.substring(1));
		}
		// annualRange must be numeric text, because Float.valueOf throws otherwise; 12.5 shows as
		// 12.50%.
		vHolder.itemStockRange.setText(String.format("%.2f", Float.valueOf(stock.annualRange)) + "%");
		
		return v;
	}
	
	public class ViewHolder{
		TextView itemStockName, itemStockCode, itemStockRange;
	}
	
}

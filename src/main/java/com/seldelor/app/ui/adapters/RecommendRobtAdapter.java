/*
 * Binds RecommendStockElement rows to a recommendation list with name, code, current price and a
 * buy or sell badge. Rows arrive through addItem or addItems, and getView recycles views through a
 * ViewHolder in the tag. The constructor flag drives both the masking and the badge. Flags 0 and 2
 * mark buy in red and flags 1 and 3 mark sell in green. Flags of 2 or more hide name and code from
 * position 3 on.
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

public class RecommendRobtAdapter extends ImageBaseAdapter {
    
    private int index;
	private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
	
	public RecommendRobtAdapter(Context context, int flag) {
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
			
			v = inflater.inflate(R.layout.list_item_recommend_robot, null);
			vHolder.itemStockName = (TextView)v.findViewById(R.id.item_recommend_stock_name);
			vHolder.itemStockCode = (TextView)v.findViewById(R.id.item_recommend_stock_code);
			vHolder.itemStockPrice = (TextView)v.findViewById(R.id.item_recommend_stock_price);
			vHolder.itemStockStatus = (TextView)v.findViewById(R.id.item_recommend_stock_status);
			v.setTag(vHolder);
		}else {
			vHolder = (ViewHolder)v.getTag();
		}
		
		RecommendStockElement stock = dataArr.get(position);
		
		// The test holds for any flag of 2 or more; rows 0 to 2 are shown in full whatever the
		// flag.
		if ((index == 2 || index > 1) && position > 2) {
			vHolder.itemStockName.setText("XXXX");
			vHolder.itemStockCode.setText("购买后查看");
		}else {
			vHolder.itemStockName.setText(stock.stockName);
			vHolder.itemStockCode.setText(stock.stockCode.substring(1));
		}
		// nowPrice is parsed as a float and shown with two decimals, so 8.5 shows as 8.50.
		vHolder.itemStockPrice.setText(""+ String.format("%.2f", Float.valueOf(stock.nowPrice)));
		// For flags 0 to 3, text and background change together, so a recycled row gets a matching
		// label and colour.
		if (index == 0 || index == 2) {
			vHolder.itemStockStatus.setText("推荐买入");
			vHolder.itemStockStatus.setBackgroundResource(R.drawable.shape_btn_red);
		}else if (index == 1 || index == 3) {
			vHolder.itemStockStatus.setText("推荐卖出");
			vHolder.itemStockStatus.setBackgroundResource(R.drawable.shape_btn_green);
		}
		
		return v;
	}
	
	public class ViewHolder{
		TextView itemStockName, itemStockCode, itemStockPrice, itemStockStatus;
	}
	
}

/*
 * Backs a list of recommended stocks with current price, buy price and change percentage, each
 * formatted to two decimals. The my value given at construction decides whether rows after the
 * first three hide the stock's name and code behind placeholder text. Callers append
 * RecommendStockElement items with addItem or addItems, and getView binds each row through a
 * ViewHolder cached in the view's tag.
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

/**
 * 推荐接近买入价股票列表适配器
 */
public class RecommendNearBuyAdapter extends ImageBaseAdapter {

	private ArrayList<RecommendStockElement> dataArr = new ArrayList<RecommendStockElement>();
    /**
     * Fixed for the adapter's lifetime; only the value 1 changes what getView shows.
     */
    private int my;
	
    public class ViewHolder{
        TextView itemStockName;
        TextView itemStockCode;

        TextView itemStockPrice;
        TextView itemStockBuyPrice;

        TextView itemStockRange;
    }
    
    public RecommendNearBuyAdapter(Context context, int my){
    	super(context);

    	this.my = my;
    }
    /**
     * Appends one stock and asks the list to redraw.
     */
    public void addItem(RecommendStockElement el){
    	dataArr.add(el);
    	notifyDataSetChanged();
    }
    public void addItems(ArrayList<RecommendStockElement> arr){
    	dataArr.addAll(arr);
    	notifyDataSetChanged();
    }
    /**
     * Empties the data without notifying; the list redraws after the next add.
     */
    public void clear(){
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holdView;
        // Lookups run only for a newly inflated row; recycled rows reuse the holder from their
        // tag.
        if(convertView==null){
            holdView=new ViewHolder();
            convertView=inflater.inflate(R.layout.list_item_recommend_near_buy,null);
            holdView.itemStockName =(TextView) convertView.findViewById(R.id.item_recommend_stock_name);
            holdView.itemStockCode =(TextView) convertView.findViewById(R.id.item_recommend_stock_code);

            holdView.itemStockPrice =(TextView) convertView.findViewById(R.id.item_recommend_stock_price);
            holdView.itemStockBuyPrice =(TextView) convertView.findViewById(R.id.item_recommend_stock_buy_price);
            holdView.itemStockRange =(TextView) convertView.findViewById(R.id.item_recommend_stock_range);
            convertView.setTag(holdView);
        }else{
            holdView=(ViewHolder) convertView.getTag();
        }
        RecommendStockElement stock =dataArr.get(position);
        //my 为 1 时只显示前3条股票的名称和代码
        if ((my == 1) && (position>2)) { 
        	holdView.itemStockName.setText("XXXX");
            holdView.itemStockCode.setText("购买后查看");
            
		}else {
			 holdView.itemStockName.setText(stock.stockName);
			 // The code is shown without its first character.
			 holdView.itemStockCode.setText(stock.stockCode.substring(1));
		}


        // Prices and the change are rounded to two decimals, so 12.5 shows as "12.50" and a change
        // of 3.456 as "3.46%"; these are shown on every row, including placeholder rows.
        holdView.itemStockPrice.setText(""+ String.format("%.2f", stock.nowPrice));
        holdView.itemStockBuyPrice.setText(""+String.format("%.2f", stock.buyPrice));
        holdView.itemStockRange.setText(String.format("%.2f", stock.stockPresent)+"%");

        return convertView;
    }

}

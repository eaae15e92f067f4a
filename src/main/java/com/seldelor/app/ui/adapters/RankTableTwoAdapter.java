/*
 * Backs a ranked list of stocks by forecast activity: each row shows a stock's name, code, number
 * of forecasts and success rate. Callers append ForecastElement items with addItem or addItems,
 * which refresh the list. getView inflates a row once, caches its text views in a ViewHolder kept
 * in the view's tag, and binds the element at that position on every call.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;

/**
 * 排行榜第二张表适配器
 */
public class RankTableTwoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Row data in display order; getCount and getView both read this list.
	 */
	private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();
    public boolean isLoading = false;
    public int nowPage=1;
    public boolean hasNext=true;
	
    public class ViewHolder{
        public TextView itemForecastStockName;
        public TextView itemForecastStockCode;

        public TextView itemForecastCount;
        public TextView itemForecastRightRate;

    }
    
    public RankTableTwoAdapter(Context context){
    	super();

    	inflater = LayoutInflater.from(context);
    }
    public void addItem(ForecastElement el){
    	dataArr.add(el);
    	notifyDataSetChanged();
    }
    /**
     * Appends a batch after the existing items, keeping their order, and asks the list to redraw.
     */
    public void addItems(ArrayList<ForecastElement> arr){
    	dataArr.addAll(arr);
    	notifyDataSetChanged();
    }
    /**
     * Clears the data without a notify; the list redraws only after the next add.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holdView;
        // Only a fresh row pays for inflation and view lookups; recycled rows come back with their
        // holder in the tag.
        if(convertView==null){
            holdView=new ViewHolder();
            convertView=inflater.inflate(R.layout.list_item_rank_table_two,null);
            holdView.itemForecastStockName =(TextView) convertView.findViewById(R.id.item_rank_stock_name);
            holdView.itemForecastStockCode =(TextView) convertView.findViewById(R.id.item_rank_stock_code);

            holdView.itemForecastCount =(TextView) convertView.findViewById(R.id.item_rank_forecast_count);
            holdView.itemForecastRightRate =(TextView) convertView.findViewById(R.id.item_rank_forecast_rate);
            convertView.setTag(holdView);
        }else{
            holdView=(ViewHolder) convertView.getTag();
        }
        ForecastElement forecastElement =dataArr.get(position);
        holdView.itemForecastStockName.setText(forecastElement.stockName);
        // The code is shown without its first character, so an empty code throws here.
        holdView.itemForecastStockCode.setText(forecastElement.stockCode.substring(1));

        // Count and rate are shown exactly as stored, with fixed suffix and label text around
        // them.
        holdView.itemForecastCount.setText(forecastElement.forecastCount+"次");
        holdView.itemForecastRightRate.setText("成功率："+forecastElement.forecastRightRate+"%");

        return convertView;
    }

}

/*
 * Backs a ranking list of forecasts. Each row shows a stock name, the stock code without its first
 * two characters, a forecast count and a right rate with two decimals, on alternating row
 * backgrounds. addItem and addItems append rows and notify the list, but clear only empties the
 * storage. The public isLoading, nowPage and hasNext fields are never read here; they hold paging
 * state for the code that loads pages into this adapter.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.elements.ForecastElement;

import java.util.ArrayList;

/**
 * 排行榜2
 */
public class RankTableTwoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ForecastElement> dataArr = new ArrayList<>();

    /**
     * 是否请求过网络
     */
    public boolean isLoading = false;

    /**
     * 当前加载第几页
     */
    public int nowPage = 1;

    /**
     * 是否还有下一页
     */
    public boolean hasNext = true;

    public RankTableTwoAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void addItem(ForecastElement element) {
        dataArr.add(element);
        notifyDataSetChanged();
    }

    /**
     * Appends in the given order after the existing rows; a null list throws from
     * ArrayList.addAll.
     */
    public void addItems(ArrayList<ForecastElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the old rows stay on screen until a later add or an explicit
     * notifyDataSetChanged.
     */
    public void clear(){
        dataArr.clear();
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){

            holder = new ViewHolder();
            // Inflating with a null parent means the layout params of the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_rank_table_two, null);
            holder.itemContentLayout = (LinearLayout) convertView.findViewById(R.id.item_rank_two_content);
            holder.itemForecastStockName = (TextView) convertView.findViewById(R.id.item_rank_stock_name);
            holder.itemForecastStockCode = (TextView) convertView.findViewById(R.id.item_rank_stock_code);
            holder.itemForecastCount = (TextView) convertView.findViewById(R.id.item_rank_forecast_count);
            holder.itemForecastRightRate = (TextView) convertView.findViewById(R.id.item_rank_forecast_rate);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        ForecastElement forecast = dataArr.get(position);
        holder.itemForecastStockName.setText(forecast.stockName);
        // Drops the first two characters, so "ab123456" shows as "123456"; a code shorter than two
        // characters throws StringIndexOutOfBoundsException.
        String code = forecast.stockCode.substring(2);
        holder.itemForecastStockCode.setText(code);
        holder.itemForecastCount.setText(forecast.forecastCount + "次");
        // A non-numeric rate throws NumberFormatException; "66.666" becomes 66.666f and then
        // "66.67%", formatted with the default locale.
        float rate = Float.parseFloat(forecast.forecastRightRate);
        String rightRate = String.format("%.2f", rate) + "%";
        holder.itemForecastRightRate.setText(rightRate);

        // Both colours are set on every bind because recycled rows keep the last background:
        // positions 0, 2, 4 use black2 and 1, 3, 5 use black3.
        if(position % 2 == 0){
            holder.itemContentLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_main_bg_black2));
        }else{
            holder.itemContentLayout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_main_bg_black3));
        }
        return convertView;
    }

    private class ViewHolder{

        LinearLayout itemContentLayout;
        TextView itemForecastStockName;
        TextView itemForecastStockCode;
        TextView itemForecastCount;
        TextView itemForecastRightRate;
    }
}

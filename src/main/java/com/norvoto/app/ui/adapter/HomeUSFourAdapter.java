/*
 * Feeds a ListView from recommendation elements that the owner adds with addItems and removes with
 * clear; both calls notify the list so it asks again for getCount and getView. getView reuses rows
 * through a ViewHolder kept as the row's tag, then fills the name, trimmed code, price and badge
 * from the element at that position. For a non-VIP adapter built with index 1, rows from the
 * fourth one on show a fixed VIP label instead of the name and hide the code block. The price
 * colour compares the current price with the previous close, independently of the badge.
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
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * List adapter for one home-screen recommendation list. Each row shows the name, the code without
 * its first three characters, the current price and a signed percentage badge taken from the
 * element as supplied (red "+" for a gain, green "-" for a loss).
 */
public class HomeUSFourAdapter extends BaseAdapter {

    private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Only the value 1 turns on the row masking in getView; any other value shows every row
     * normally.
     */
    private int index;
    private boolean isVip;
    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public HomeUSFourAdapter(Context context,int index,boolean isVip) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.index = index;
        this.isVip = isVip;
    }

    public void addItems(ArrayList<RecommendStockElement> list) {
        dataArr.addAll(list);
        notifyDataSetChanged();
    }

    public void clear(){
        dataArr.clear();
        notifyDataSetChanged();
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
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the list has none to recycle; the holder tag spares the
        // findViewById lookups on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_home_us_four, null);
            holder.itemStockName = (TextView) convertView.findViewById(R.id.item_home_one_stock_name);
            holder.stockLayout = (LinearLayout) convertView.findViewById(R.id.stock_code_layout);
            holder.itemStockCode = (TextViewRegular) convertView.findViewById(R.id.item_home_one_stock_code);
            holder.itemPriceNow = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price_1);
            holder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_home_one_range);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendStockElement stockElement = dataArr.get(position);

        if(isVip){
            holder.itemStockName.setText(stockElement.stockName);
        }else {
            // position > 2 means positions 3 and up: with six elements, positions 0 to 2 show
            // names and 3 to 5 show the VIP label. Both branches set visibility because a recycled
            // row may still carry the other branch's state.
            if(index==1&&position>2){
                holder.itemStockName.setText("VIP服务");
                holder.stockLayout.setVisibility(View.GONE);
            }else {
                holder.itemStockName.setText(stockElement.stockName);
                holder.stockLayout.setVisibility(View.VISIBLE);
            }
        }



        // Drops the first three characters, so every code needs at least three or substring throws
        // StringIndexOutOfBoundsException.
        holder.itemStockCode.setText(stockElement.stockCode.substring(3));

        judgePrice(holder.itemPriceNow,stockElement.nowPrice,"","");
        
        // A gain gets the "+" and the red badge; a loss keeps its own "-" sign on green.
        // String.format uses the device locale, so the decimal separator can differ from ".".
        if(stockElement.stockPresent<0){
            holder.itemRange.setText(String.format("%.2f",stockElement.stockPresent)+"%");
            holder.itemRange.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
        }else {
            holder.itemRange.setText("+"+String.format("%.2f",stockElement.stockPresent)+"%");
            holder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
        }

        // E.g. nowPrice 10.5 and preClose 10 give 0.5, so the price turns red; an unchanged price
        // stays white.
        float comparePrice = stockElement.nowPrice-stockElement.preClose;
        if(comparePrice>0){
            holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
        }else if(comparePrice<0){
            holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
        }else {
            holder.itemPriceNow.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
        }


        return convertView;
    }

    /**
     * Uses two decimals from 1 upward and three below, e.g. 12.3 gives "12.30" and 0.5 gives
     * "0.500"; negative values also get three. now is a Float, so a null value throws on unboxing.
     */
    private void judgePrice(TextView textView, Float now,String prefix,String subfix) {
        if (now >= 1) {
            textView.setText(prefix + new DecimalFormat("0.00").format(now) + subfix);
        } else {
            textView.setText(prefix + new DecimalFormat("0.000").format(now) + subfix);
        }
    }

    private class ViewHolder {
        TextView itemStockName;
        TextViewRegular itemStockCode;
        TextViewMedium itemPriceNow;
        TextViewMedium itemRange;
        LinearLayout stockLayout;
    }
}

/*
 * Feeds a ListView from recommendation elements that the owner adds with addItems and removes with
 * clear, each call notifying the list. getView reuses rows through a ViewHolder tag and shows the
 * current price followed by the buy price. It works out the gain from the buy price, stores it
 * back into the element's stockPresent, and then picks the badge text and colour from it. For a
 * non-VIP adapter with index 1, rows from the fourth on replace the name with a fixed VIP label
 * and hide the code block. The price text colour compares the current price with the previous
 * close.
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
 * List adapter for the home-screen list that shows the current price next to "/buyPrice" and a
 * signed gain badge computed from the buy price (red "+" for a gain, green "-" for a loss).
 */
public class HomeUSOneAdapter extends BaseAdapter {

    private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Only index 1 enables the non-VIP row masking in getView.
     */
    private int index;
    private boolean isVip;
    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public HomeUSOneAdapter(Context context,int index,boolean isVip) {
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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_home_us_one, null);
            holder.itemStockName = (TextView) convertView.findViewById(R.id.item_home_one_stock_name);
            holder.stockLayout = (LinearLayout) convertView.findViewById(R.id.stock_code_layout);
            holder.itemStockCode = (TextViewRegular) convertView.findViewById(R.id.item_home_one_stock_code);
            holder.itemPriceNow = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price_1);
            holder.itemPrice = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price);
            holder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_home_one_range);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommendStockElement stockElement = dataArr.get(position);

        if(isVip){
            holder.itemStockName.setText(stockElement.stockName);
        }else {
            // Positions 3 and up are masked; both branches set the code block's visibility so a
            // recycled row loses the other branch's state.
            if(index==1&&position>2){
                holder.itemStockName.setText("VIP服务");
                holder.stockLayout.setVisibility(View.GONE);
            }else {
                holder.itemStockName.setText(stockElement.stockName);
                holder.stockLayout.setVisibility(View.VISIBLE);
            }
        }

        // The code must be at least three characters long, or substring throws.
        holder.itemStockCode.setText(stockElement.stockCode.substring(3));
        judgePrice(holder.itemPriceNow,stockElement.nowPrice,"","");
        // The "/" prefix makes a buy price of 10 read "/10.00" next to the current price.
        judgePrice(holder.itemPrice,stockElement.buyPrice,"/","");

        // Overwrites the element's own stockPresent each time the row is drawn. E.g. nowPrice 11
        // and buyPrice 10 give (1 * 100) / 10 = 10, shown as "+10.00%"; nowPrice 9 gives -10,
        // shown as "-10.00%". With a buyPrice of 0 the float division yields Infinity or NaN,
        // which is not below zero and so takes the red branch.
        stockElement.stockPresent = (stockElement.nowPrice-stockElement.buyPrice)*100/stockElement.buyPrice;
        // A gain gets the "+" and the red badge; a loss keeps its own "-" sign on green.
        if(stockElement.stockPresent<0){
            holder.itemRange.setText(String.format("%.2f",stockElement.stockPresent)+"%");
            holder.itemRange.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
        }else {
            holder.itemRange.setText("+"+String.format("%.2f",stockElement.stockPresent)+"%");
            holder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
        }

        // Separate from the badge: nowPrice 11 over preClose 12 gives -1, so the price turns green
        // even while the badge shows a gain.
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
     * Two decimals from 1 upward, three below, e.g. 0.25 becomes "0.250"; a null Float throws on
     * unboxing.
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
        TextViewMedium itemPrice;
        TextViewMedium itemRange;
        LinearLayout stockLayout;
    }
}

/*
 * Backs the list of stocks recommended for the day, showing only name and current price. addItems
 * both appends to the list and replaces the VIP flag, so a later call can hide or reveal every
 * name at once. refresh copies close and time from a quote map onto items whose stockCode matches.
 * getView binds each row from the same list and colours the price against the previous close.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 今日推荐
 */
public class RecommendTodayAdapter extends ImageBaseAdapter {
    private final Context mContext;
    private final ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
    /**
     * Not final, because addItems overwrites it with each batch; the new value applies to every
     * row, including those added before.
     */
    private boolean isVip;

    public RecommendTodayAdapter(Context context, boolean isVip) {
        super(context);
        mContext = context;
        this.isVip = isVip;
    }

    /**
     * Returns the adapter's own list, so edits through it skip notifyDataSetChanged.
     */
    public ArrayList<RecommendStockElement> getDataSource() {
        return dataArr;
    }

    public void addItem(RecommendStockElement item) {
        dataArr.add(item);
        notifyDataSetChanged();
    }

    /**
     * The flag is set before notifying, so the redraw triggered here already uses the new VIP
     * state.
     */
    public void addItems(ArrayList<RecommendStockElement> list, boolean isVip) {
        this.isVip = isVip;
        dataArr.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not notify; rows stay on screen until a later add or refresh.
     */
    public void clear() {
        dataArr.clear();
    }

    /**
     * Updates only nowPrice and time for items found by stockCode; others are left as they were.
     */
    public void refresh(HashMap<String, StockElement> stockMap){
        for (RecommendStockElement element : dataArr) {
            if (stockMap.containsKey(element.stockCode)) {
                StockElement stockElement = stockMap.get(element.stockCode);
                element.nowPrice = stockElement.close;
                element.time = stockElement.time;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row gets id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ViewHolder holder;

        // Only a fresh row is inflated and its two views cached; recycled rows reuse the holder
        // from the tag.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_recommend_robot_today, null);
            holder.itemStockName = rowView.findViewById(R.id.item_recommend_stock_name);
            holder.itemStockPrice = rowView.findViewById(R.id.item_recommend_stock_price);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }
        RecommendStockElement element = dataArr.get(i);
        // Unlike the other recommendation adapters, there is no row or index threshold: a non-VIP
        // user sees the placeholder on every row.
        if (isVip) {
            holder.itemStockName.setText(element.stockName);
        } else {
            holder.itemStockName.setText("VIP服务");
        }
        holder.itemStockPrice.setText("" + String.format("%.2f", element.nowPrice));

        // Price above preClose is red, below is green, and equal is white.
        float present = (element.nowPrice - element.preClose);
        if (present > 0) {
            holder.itemStockPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
        } else if (present < 0) {
            holder.itemStockPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
        } else {
            holder.itemStockPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        }

        return rowView;
    }

    public static class ViewHolder {
        TextView itemStockName;
        TextView itemStockPrice;
    }
}

/*
 * Backs a ranked list of recommended stocks. Items are appended with addItem or addItems. refresh
 * updates only each matching item's current price and time from a quote map keyed by stock code.
 * getView shows name, industry, current price and the item's stored percentage on a red
 * background, colouring the price by its move from the previous close. Every list operation works
 * on the one dataArr.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendRankAdapter extends ImageBaseAdapter {
    private Context mContext;
    private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
    /**
     * Compared only in getView, where 1 enables the non-VIP placeholder from row 3 on.
     */
    private int index;
    private boolean isVip;

    public RecommendRankAdapter(Context context, int index, boolean isVip) {
        super(context);
        mContext = context;
        this.index = index;
        this.isVip = isVip;
    }

    /**
     * The returned list is the adapter's own, so edits through it bypass notification.
     */
    public ArrayList<RecommendStockElement> getDataSource() {
        return dataArr;
    }

    public void addItem(RecommendStockElement item) {
        dataArr.add(item);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<RecommendStockElement> list) {
        dataArr.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the view updates on the next add or refresh.
     */
    public void clear() {
        dataArr.clear();
    }

    /**
     * Unlike the near buy and near sell adapters, this does not recompute stockPresent, so the
     * percentage shown stays at whatever value the items arrived with.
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
        // Id is 0 for every position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ViewHolder holder;

        // Child views are looked up once per inflated row and reused through the tag holder. Every
        // field is reset below because recycled rows keep their last values.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_recommend_rank, null);
            holder.itemStockName = rowView.findViewById(R.id.item_recommend_stock_name);
            holder.itemStockCode = rowView.findViewById(R.id.item_recommend_stock_code);
            holder.itemStockPrice = rowView.findViewById(R.id.item_recommend_stock_price);
            holder.itemStockRange = rowView.findViewById(R.id.item_recommend_stock_range);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }
        RecommendStockElement element = dataArr.get(i);
        if (isVip) {
            holder.itemStockName.setText(element.stockName);
        } else {
            // Example with index 1: rows 0 to 2 show names and rows 3 and later show the
            // placeholder.
            if (index == 1 && i > 2) {
                holder.itemStockName.setText("VIP服务");
            } else {
                holder.itemStockName.setText(element.stockName);
            }
        }
        // A null or empty industry shows a fixed fallback label.
        holder.itemStockCode.setText(StringTools.isNull(element.industry) ? "其他" : element.industry);
        holder.itemStockPrice.setText("" + String.format("%.2f", element.nowPrice));
        // The sign follows stockPresent.
        holder.itemStockRange.setText(String.format("%+.2f", element.stockPresent)  + "%");
        // The red drawable is set whatever the sign of stockPresent.
        holder.itemStockRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);

        // Price colour: above preClose is red, below is green, equal is white.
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

    public class ViewHolder {
        TextView itemStockName;
        TextView itemStockCode;
        TextView itemStockPrice;
        TextView itemStockRange;
    }
}

/*
 * Backs a list of recommended stocks with a sell price, in the same way as the buy-side adapter.
 * The list starts empty and is filled with addItem or addItems. refresh copies the latest close
 * and time from a quote map keyed by stock code, then recomputes each item's percentage move from
 * sellPrice. getView binds name, industry, current price, sell price and that percentage from the
 * same dataArr, and colours the current price against the previous close. Its range background is
 * the green drawable rather than the red one.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RecommendStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendNearSaleAdapter extends ImageBaseAdapter {
    private Context mContext;
    private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
    /**
     * Read only in getView: a value of 1 hides names behind a placeholder for non-VIP rows past
     * the third.
     */
    private int index;
    private boolean isVip;

    public RecommendNearSaleAdapter(Context context, int index, boolean isVip) {
        super(context);
        mContext = context;
        this.index = index;
        this.isVip = isVip;
    }

    /**
     * Hands out the live list, not a copy; changes through it appear only after something calls
     * notifyDataSetChanged.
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
     * Clears without notifying; the view catches up on the next add or refresh.
     */
    public void clear() {
        dataArr.clear();
    }

    /**
     * Items with no matching key in stockMap are left untouched.
     */
    public void refresh(HashMap<String, StockElement> stockMap) {
        for (RecommendStockElement item : dataArr) {
            if (stockMap.containsKey(item.stockCode)) {
                StockElement stockElement = stockMap.get(item.stockCode);
                item.nowPrice = stockElement.close;
                item.time = stockElement.time;
                // Example: sellPrice 20.00 and nowPrice 18.00 give -2.00 * 100 / 20.00 = -10.0. A
                // nowPrice under 0.00001 forces the move to 0.
                float present = (item.nowPrice - item.sellPrice);
                if (item.nowPrice < 0.00001f) {
                    present = 0.0f;
                }
                item.stockPresent = present * 100 / item.sellPrice;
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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ViewHolder holder;

        // Inflate and cache child views only for a new row. A recycled row brings its holder back
        // through the tag, so each view below is overwritten on every call.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_recommend_near_sale, null);
            holder.itemStockName = rowView.findViewById(R.id.item_recommend_stock_name);
            holder.itemStockCode = rowView.findViewById(R.id.item_recommend_stock_code);
            holder.itemStockPrice = rowView.findViewById(R.id.item_recommend_stock_price);
            holder.itemSalePrice = rowView.findViewById(R.id.item_recommend_stock_sale_price);
            holder.itemSaleDate = rowView.findViewById(R.id.item_recommend_stock_sale_date);
            holder.itemRangeLayout = rowView.findViewById(R.id.item_recommend_range_layout);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }
        RecommendStockElement element = dataArr.get(i);
        if (isVip) {
            holder.itemStockName.setText(element.stockName);
        } else {
            // With index 1, positions 0 to 2 keep their names and position 3 onward shows the
            // placeholder.
            if (index == 1 && i > 2) {
                holder.itemStockName.setText("VIP服务");
            } else {
                holder.itemStockName.setText(element.stockName);
            }
        }
        // Falls back to a fixed label when industry is null or empty.
        holder.itemStockCode.setText(StringTools.isNull(element.industry) ? "其他" : element.industry);
        holder.itemStockPrice.setText("" + String.format("%.2f", element.nowPrice));
        holder.itemSalePrice.setText("" + String.format("%.2f", element.sellPrice));
        // This is recomputed on every draw with the same near-zero guard as refresh, and it replaces
        // the value refresh stored. A sellPrice of 0 shows as 0%.
        element.stockPresent = (element.nowPrice < 0.00001f || element.sellPrice == 0.0f) ? 0.0f
                : (element.nowPrice - element.sellPrice) * 100 / element.sellPrice;
        // No plus is added here, so a gain of 5.0 reads 5.00% while a loss of 10.0 reads -10.00%.
        holder.itemSaleDate.setText(String.format("%.2f", element.stockPresent) + "%");
        holder.itemRangeLayout.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);

        // Colour comes from nowPrice against preClose: higher is red, lower is green, equal is
        // white.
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
        TextView itemSalePrice;
        TextView itemSaleDate;
        LinearLayout itemRangeLayout;
    }
}

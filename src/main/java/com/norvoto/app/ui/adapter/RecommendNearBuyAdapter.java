/*
 * Backs a list of recommended stocks bought at a known price. Callers fill dataArr through addItem
 * or addItems, then pass fresh quotes to refresh, which copies each matching stock's close and
 * time onto the item and recomputes its percentage move from buyPrice. getView binds rows from the
 * same list. Non-VIP users see a placeholder name on later rows when index is 1, and the current
 * price is coloured against the previous close.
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

public class RecommendNearBuyAdapter extends ImageBaseAdapter {
    private Context mContext;
    private ArrayList<RecommendStockElement> dataArr = new ArrayList<>();
    /**
     * Read only in getView. A value of 1 turns on the placeholder name for non-VIP rows from
     * position 3 on.
     */
    private int index;
    private boolean isVip;

    public RecommendNearBuyAdapter(Context context, int index, boolean isVip) {
        super(context);
        mContext = context;
        this.index = index;
        this.isVip = isVip;
    }

    /**
     * Returns the adapter's own list, not a copy, so edits made through it are drawn only after a
     * later call that notifies, such as refresh.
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
     * Empties the list without notifying, so the list view keeps its old rows until the next
     * addItem, addItems or refresh.
     */
    public void clear() {
        dataArr.clear();
    }

    /**
     * Only items whose stockCode is a key in stockMap change; the rest keep their previous price,
     * time and percentage.
     */
    public void refresh(HashMap<String, StockElement> stockMap){
        for (RecommendStockElement element : dataArr) {
            if (stockMap.containsKey(element.stockCode)) {
                StockElement stockElement = stockMap.get(element.stockCode);
                element.nowPrice = stockElement.close;
                element.time = stockElement.time;
                computePresent(element);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Writes the percentage move from buyPrice into stockPresent. Example: buyPrice 10.00 and
     * nowPrice 11.50 give 1.50 * 100 / 10.00 = 15.0. Any nowPrice below 0.00001 gives a move of 0.
     */
    private static void computePresent(RecommendStockElement element) {
        float present = element.nowPrice - element.buyPrice;
        if (element.nowPrice < 0.00001f) {
            present = 0.0f;
        }
        element.stockPresent = present * 100/ element.buyPrice;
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
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ViewHolder holder;

        // A null view means a fresh row, inflated once with its child views cached in a holder set
        // as the tag. A recycled row reuses that holder, so every field below must be set on each
        // call or old values would show.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_recommend_near_buy, null);
            holder.itemStockName = rowView.findViewById(R.id.item_recommend_stock_name);
            holder.itemStockCode = rowView.findViewById(R.id.item_recommend_stock_code);
            holder.itemStockPrice = rowView.findViewById(R.id.item_recommend_stock_price);
            holder.itemStockBuyPrice = rowView.findViewById(R.id.item_recommend_stock_buy_price);
            holder.itemStockRange = rowView.findViewById(R.id.item_recommend_stock_range);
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
            // Example with index 1: rows 0, 1 and 2 show the real name, and row 3 onward shows the
            // placeholder.
            if (index == 1 && i > 2) {
                holder.itemStockName.setText("VIP服务");
            } else {
                holder.itemStockName.setText(element.stockName);
            }
        }
        // A null or empty industry falls back to a fixed label.
        holder.itemStockCode.setText(StringTools.isNull(element.industry) ? "其他" : element.industry);
        holder.itemStockPrice.setText("" + String.format("%.2f", element.nowPrice));
        holder.itemStockBuyPrice.setText("" + String.format("%.2f", element.buyPrice));
        // This is recomputed on every draw with the same near-zero guard, and it replaces the value
        // refresh stored. A buyPrice of 0 gives Infinity or NaN in float arithmetic.
        computePresent(element);
        // Only values of 0 or more get an explicit plus, and negatives keep the minus from the
        // format. So 15.0 shows as +15.00%, 0 as +0.00% and -4.2 as -4.20%.
        holder.itemStockRange.setText((element.stockPresent < 0 ? "" : "+") + String.format("%.2f", element.stockPresent) + "%");
        holder.itemRangeLayout.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);

        // The move is taken from the previous close, not from buyPrice. Example: nowPrice 10.50
        // against preClose 10.00 is red, a lower price is green, and an equal one is white.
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
        TextView itemStockBuyPrice;
        TextView itemStockRange;
        LinearLayout itemRangeLayout;
    }
}

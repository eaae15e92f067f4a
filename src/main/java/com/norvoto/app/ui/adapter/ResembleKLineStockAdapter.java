/*
 * Turns a list of StockElement records into list rows, each showing the stock's name, closing
 * price and percent change from the previous close. addItem and clear change the data and both
 * call notifyDataSetChanged, so the attached list redraws. getView inflates a row once, keeps its
 * three TextViews in a ViewHolder stored as the view's tag, and refills them for whatever position
 * is recycled into that row. Colour follows the direction of the change: CommuConst.COLOR_RED for
 * a rise, CommuConst.COLOR_GREEN for a fall and white when there is no change.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;

public class ResembleKLineStockAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<StockElement> dataArr = new ArrayList<StockElement>();
    private Context mContext;

    public ResembleKLineStockAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Appends to the rows already held rather than replacing them, so call clear first to show a
     * fresh set.
     */
    public void addItem(ArrayList<StockElement> arrayList) {
        dataArr.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void clear() {
        dataArr.clear();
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
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = null;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_resemble_k_line_stock,null);
            holder.itemName = (TextView) rowView.findViewById(R.id.item_resemble_stock_name);
            holder.itemPrice = (TextView) rowView.findViewById(R.id.item_resemble_stock_price);
            holder.itemRange= (TextView) rowView.findViewById(R.id.item_resemble_stock_range);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }
        StockElement data = dataArr.get(i);
        holder.itemName.setText(data.stockname);
        holder.itemPrice.setText(String.format("%.2f", data.close));

        // Each branch recolours both the price and the change text, so a recycled row never keeps
        // the colour of the stock it showed before. Example: close 10.50 and prvClose 10.00 give a
        // difference of 0.50 and a range of 100 * 0.50 / 10.00 = 5.00, shown as "+5.00%".
        float difference = data.close - data.prvClose;
        if (difference > 0) {
            holder.itemPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
            holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));

            float range = 100 * difference / data.prvClose;
            holder.itemRange.setText("+" + String.format("%.2f", range) + "%");
        } else if (difference < 0) {
            holder.itemPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
            holder.itemRange.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));

            float range = 100 * difference / data.prvClose;
            // No prefix is added because String.format keeps the minus sign: close 9.80 against
            // 10.00 gives -2.00, shown as "-2.00%".
            holder.itemRange.setText(String.format("%.2f", range) + "%");
        } else {
            holder.itemPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
            holder.itemRange.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));

            holder.itemRange.setText("0.00%");
        }

        return rowView;
    }

    private class ViewHolder {
        TextView itemName;
        TextView itemPrice;
        TextView itemRange;
    }
}

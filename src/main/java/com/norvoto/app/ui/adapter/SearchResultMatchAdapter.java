/*
 * Backs a ListView of stock code matches, each row showing a name and a code with its first two
 * characters removed. Both addItem forms and clear refresh the list at once, so the caller needs
 * no extra notifyDataSetChanged.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;

/**
 * 股票代码匹配列表
 */
public class SearchResultMatchAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<SymbolElement> dataArr = new ArrayList<>();

    public SearchResultMatchAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public void addItem(ArrayList<SymbolElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    public void addItem(SymbolElement element) {
        dataArr.add(element);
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
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_search_result_match, null);
            holder.itemName = convertView.findViewById(R.id.item_name);
            holder.itemCode = convertView.findViewById(R.id.item_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SymbolElement element = dataArr.get(position);
        holder.itemName.setText(element.stockname);
        // Each stockcode must be at least two characters long, or substring throws
        // StringIndexOutOfBoundsException; "ab600000" shows as "600000".
        holder.itemCode.setText(element.stockcode.substring(2));
        return convertView;
    }

    private class ViewHolder {
        TextView itemName;
        TextViewRegular itemCode;
    }
}

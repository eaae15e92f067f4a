/*
 * Supplies a fixed list of eight rows from list_item_information_three with no backing data.
 * getView inflates each row once and caches its five text views in a ViewHolder, but binds no
 * content, so every row shows the layout as inflated, and getItem simply returns the position.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.client.R;

public class InformationThreeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    public InformationThreeAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is fixed at eight regardless of any data.
        return 8;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only fresh rows are inflated; recycled rows reuse the holder in their tag, and since
        // nothing is set afterwards both look the same.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_information_three, null);
            viewHolder.itemPoint = convertView.findViewById(R.id.item_information_point);
            viewHolder.itemTitle = convertView.findViewById(R.id.item_information_title);
            viewHolder.itemFrom = convertView.findViewById(R.id.item_information_from);
            viewHolder.itemName = convertView.findViewById(R.id.item_information_name);
            viewHolder.itemDate = convertView.findViewById(R.id.item_information_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Holds the row's text views, which are looked up once per inflated row.
     */
    private class ViewHolder {
        TextView itemPoint;
        TextView itemTitle;
        TextView itemFrom;
        TextView itemName;
        TextView itemDate;
    }
}

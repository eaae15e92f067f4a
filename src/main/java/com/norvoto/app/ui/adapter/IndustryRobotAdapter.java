/*
 * Feeds a grid of robot entries from a growing in-memory list, showing each one's name, today's
 * profit and profit rate, and its total profit rate, each colored by sign. Callers append pages
 * with addItems or empty the list with clear, and both trigger a redraw. getView then fills
 * recycled rows through a cached ViewHolder. The public paging fields are kept here for the
 * caller's use and are never read by the adapter itself.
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
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;

public class IndustryRobotAdapter extends BaseAdapter {

    /**
     * Backing list in display order; the positions passed to getItem and getView index straight
     * into it.
     */
    private ArrayList<RobotInfoElement> dataArr = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Paging state for the caller's load-more logic; nothing in this class reads or changes these
     * three fields.
     */
    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public IndustryRobotAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends after the existing rows rather than replacing them, so a refresh needs clear first;
     * the notify call makes the grid redraw.
     */
    public void addItems(ArrayList<RobotInfoElement> items) {
        dataArr.addAll(items);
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
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row; a recycled row carries its
        // ViewHolder in its tag, which is set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_industry, null);
            viewHolder.itemName = convertView.findViewById(R.id.item_industry_name);
            viewHolder.itemProfitRateAll = convertView.findViewById(R.id.item_industry_profit_rate_all);
            viewHolder.itemProfitToday = convertView.findViewById(R.id.item_industry_profit_today);
            viewHolder.itemProfitRateToday = convertView.findViewById(R.id.item_industry_profit_rate_today);
            viewHolder.itemHint = convertView.findViewById(R.id.item_industry_hint);
            viewHolder.itemTodayLayout = convertView.findViewById(R.id.item_industry_today_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RobotInfoElement element = dataArr.get(position);
        viewHolder.itemName.setText(element.mRobotName);
        // Each of the three branches sets visibility, color and text on every today view, because
        // a recycled row still holds whatever the previous item set.
        if (element.mRobotProfitToday > 0) {
            viewHolder.itemHint.setVisibility(View.GONE);
            viewHolder.itemTodayLayout.setVisibility(View.VISIBLE);
            viewHolder.itemProfitToday.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
            viewHolder.itemProfitRateToday.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
            viewHolder.itemProfitToday.setText("+" + String.format("%.2f", element.mRobotProfitToday));
            // The rate is today's profit over the value before today, taken as market value minus
            // today's profit: a profit of 5 with a market value of 105 gives 5 * 100 / 100 = 5.00,
            // shown as +5.00%.
            viewHolder.itemProfitRateToday.setText("+" + String.format("%.2f", element.mRobotProfitToday * 100 / (element.mRobotMarketValue - element.mRobotProfitToday)) + "%");
        } else if (element.mRobotProfitToday < 0) {
            viewHolder.itemHint.setVisibility(View.GONE);
            viewHolder.itemTodayLayout.setVisibility(View.VISIBLE);
            viewHolder.itemProfitToday.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
            viewHolder.itemProfitRateToday.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
            // No plus sign is added here because the %.2f format already prints the minus: a
            // profit of -5 with a market value of 95 gives -5 * 100 / 100, shown as -5.00%.
            viewHolder.itemProfitToday.setText(String.format("%.2f", element.mRobotProfitToday));
            viewHolder.itemProfitRateToday.setText(String.format("%.2f", element.mRobotProfitToday * 100 / (element.mRobotMarketValue - element.mRobotProfitToday)) + "%");
        } else {
            // Zero profit today hides the today layout and shows the hint view instead; the fixed
            // 0.00 texts sit in the hidden layout.
            viewHolder.itemHint.setVisibility(View.VISIBLE);
            viewHolder.itemTodayLayout.setVisibility(View.GONE);
            viewHolder.itemProfitToday.setTextColor(ContextCompat.getColor(mContext, R.color.color_white_50));
            viewHolder.itemProfitRateToday.setTextColor(ContextCompat.getColor(mContext, R.color.color_white_50));
            viewHolder.itemProfitToday.setText("0.00");
            viewHolder.itemProfitRateToday.setText("0.00%");
        }

        if (element.mRobotProfitAll > 0) {
            viewHolder.itemProfitRateAll.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
            // The total rate is total profit over the starting balance, which is held as a string
            // and must parse as a float: a profit of 20 on "200" gives 20 / 200 * 100 = 10.00,
            // shown as +10.00%.
            viewHolder.itemProfitRateAll.setText("+" + String.format("%.2f", element.mRobotProfitAll / Float.parseFloat(element.mRobotStartBalance) * 100) + "%");
        } else if (element.mRobotProfitAll < 0) {
            viewHolder.itemProfitRateAll.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
            viewHolder.itemProfitRateAll.setText(String.format("%.2f", element.mRobotProfitAll / Float.parseFloat(element.mRobotStartBalance) * 100) + "%");
        } else {
            viewHolder.itemProfitRateAll.setTextColor(ContextCompat.getColor(mContext, R.color.color_white_50));
            viewHolder.itemProfitRateAll.setText("0.00%");
        }
        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        TextView itemName;
        TextView itemProfitRateAll;
        TextView itemProfitToday;
        TextView itemProfitRateToday;
        TextView itemHint;
        LinearLayout itemTodayLayout;
    }
}

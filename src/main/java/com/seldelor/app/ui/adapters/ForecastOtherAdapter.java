/*
 * Backs a list of forecast rows with an in-memory list of ForecastElement. addItem and addItems
 * append to the list, and clear empties it; each of them calls notifyDataSetChanged so the list
 * redraws. getView inflates a row only when no recycled view is supplied and caches its TextViews
 * in a ViewItemHolder kept as the view's tag. It then fills every field from the element at that
 * position. The public paging fields are never read in this class; callers keep them up to date
 * themselves.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;

/**
 * 预测列表适配器类
 *
 */
public class ForecastOtherAdapter extends BaseAdapter {

    private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();
    private Context context;
    private LayoutInflater mInflater;

    public ForecastOtherAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }


    /**
     * Paging state for callers, such as whether a page request is in flight, which page was last
     * loaded and whether more pages exist; nothing in this adapter reads or changes these fields.
     */
    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;


    public void addItem(ForecastElement el) {
        dataArr.add(el);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<ForecastElement> arr) {
        dataArr.addAll(arr);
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
        // Returns 0 for every row, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewItemHolder holder;

        // A null convertView means no row can be reused, so one is inflated and its views are
        // looked up once; recycled rows get their holder back from the tag instead.
        if (convertView == null) {
            holder = new ViewItemHolder();

            convertView = mInflater.inflate(R.layout.list_item_forecast_other, null);

            holder.forecastName = (TextView) convertView.findViewById(R.id.item_forecast_stock_name);
            holder.forecastCode = (TextView) convertView.findViewById(R.id.item_forecast_stock_code);
            holder.forecastCycle = (TextView) convertView
                    .findViewById(R.id.item_forecast_cycle);
            holder.forecastStatus = (TextView) convertView.findViewById(R.id.item_forecast_status);
            holder.forecastRange = (TextView) convertView
                    .findViewById(R.id.item_forecast_stock_range);
            holder.forecastTime = (TextView) convertView
                    .findViewById(R.id.item_forecast_time);
            holder.forecastLikesCount = (TextView) convertView.findViewById(R.id.item_forecast_likesCount);
            holder.forecastReplyCount = (TextView) convertView.findViewById(R.id.item_forecast_replyCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewItemHolder) convertView.getTag();
        }

        ForecastElement el = dataArr.get(position);

        holder.forecastName.setText(el.stockName);
        // Drops the first character of the stock code, so "a123" is shown as "123". An empty code
        // makes substring throw, and a null code throws as well.
        holder.forecastCode.setText(el.stockCode.substring(1));
        holder.forecastCycle.setText(el.forecastTime);
        // A positive percent gets the red background. Zero or a negative value gets the green one,
        // so 0 is shown as green.
        if (el.forecastPercent > 0) {
            holder.forecastRange
                    .setBackgroundResource(R.drawable.shape_btn_red);
        } else {
            holder.forecastRange
                    .setBackgroundResource(R.drawable.shape_btn_green);
        }
        holder.forecastRange.setText(el.forecastPercent + "%");

        // An "underway" status shows the in-progress label. Any other status is decided by
        // forecastResult. A result other than success or fail only clears the text, so the text
        // colour stays whatever the recycled row last had.
        if (el.forecastStatus.equals("underway")) {
            holder.forecastStatus.setText("进行中");
            holder.forecastStatus.setTextColor(context.getResources().getColor(R.color.color_font_main));
        } else {
            if (el.forecastResult.equals("success")) {
                holder.forecastStatus.setText("成功");
                holder.forecastStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else if (el.forecastResult.equals("fail")) {
                holder.forecastStatus.setText("失败");
                holder.forecastStatus.setTextColor(context.getResources().getColor(R.color.color_font_second));
            } else {
                holder.forecastStatus.setText("");
            }
        }
        holder.forecastTime.setText(el.createTime);
        holder.forecastLikesCount.setText(el.likesCount);
        holder.forecastReplyCount.setText(el.cmtCount);

        return convertView;
    }


    /**
     * Holds the row's eight TextViews so that findViewById runs only when a row is inflated, not
     * on every bind.
     */
    private class ViewItemHolder {
        public TextView forecastName,
                forecastStatus,
                forecastTime,
                forecastCode,
                forecastCycle,
                forecastRange,
                forecastLikesCount,
                forecastReplyCount;

    }
}

/*
 * Shows RobotInfoElement rows with a name and the day, month and year gains, and can re-sort them
 * by any one of those three in either direction. Items arrive through addItem or addItems, which
 * redraw the list. refreshData first stores the chosen range in rangeType and then sorts, because
 * both comparators read rangeType on every comparison. getView colours each gain red when
 * positive, green when negative and white when zero, and showType decides whether the name gets a
 * background.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.network.CommuConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 择时机器人列表
 */
public class RobotListAdapter extends ImageBaseAdapter  {
    private final Context mContext;
    private final int showType;
    private final ArrayList<RobotInfoElement> dataArr = new ArrayList<>();
    // 1: 当日, 2: 当月, 其他: 当年
    private int rangeType = 0;
    /**
     * Passes its arguments to Float.compare in swapped order, so larger gains come first. The
     * range field is chosen at comparison time from rangeType, with any value other than 1 or 2
     * meaning the year.
     */
    private final Comparator<RobotInfoElement> comparatorDesc = new Comparator<RobotInfoElement>() {
        @Override
        public int compare(RobotInfoElement o1, RobotInfoElement o2) {
            if(rangeType == 1){
                return Float.compare((float) o2.mRobotRangeDay, (float) o1.mRobotRangeDay);
            }else if(rangeType == 2){
                return Float.compare((float) o2.mRobotRangeMonth, (float) o1.mRobotRangeMonth);
            }else{
                return Float.compare((float) o2.mRobotRangeYear, (float) o1.mRobotRangeYear);
            }
        }
    };
    /**
     * The same field choice as comparatorDesc, but with the arguments in natural order, so smaller
     * gains come first.
     */
    private final Comparator<RobotInfoElement> comparatorAsc = new Comparator<RobotInfoElement>() {
        @Override
        public int compare(RobotInfoElement o1, RobotInfoElement o2) {
            if(rangeType == 1){
                return Float.compare((float) o1.mRobotRangeDay, (float) o2.mRobotRangeDay);
            }else if(rangeType == 2){
                return Float.compare((float) o1.mRobotRangeMonth, (float) o2.mRobotRangeMonth);
            }else{
                return Float.compare((float) o1.mRobotRangeYear, (float) o2.mRobotRangeYear);
            }
        }
    };

    public RobotListAdapter(Context context, int showType) {
        super(context);
        mContext = context;
        this.showType = showType;
    }

    /**
     * Returns the backing list itself, so changes a caller makes to it reach this adapter without
     * any notifyDataSetChanged.
     */
    public ArrayList<RobotInfoElement> getDataSource() {
        return dataArr;
    }

    public void addItem(RobotInfoElement infoElement) {
        dataArr.add(infoElement);
        notifyDataSetChanged();
    }

    public void addItems(List<RobotInfoElement> infoElementArrayList) {
        dataArr.addAll(infoElementArrayList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying; the view only updates on the next call that notifies,
     * such as addItems or refreshData.
     */
    public void clear() {
        dataArr.clear();
    }

    // sortType 1: 降序, 2: 升序
    public void refreshData(int rangeType, int sortType){
        // rangeType must be set before sorting, since the comparators read it during
        // Collections.sort.
        this.rangeType = rangeType;
        // A sortType other than 1 or 2 leaves the order as it is, but the list is still redrawn
        // and the new rangeType is still kept.
        if(sortType == 1) {
            Collections.sort(dataArr, comparatorDesc);
        }else if(sortType == 2) {
            Collections.sort(dataArr, comparatorAsc);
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
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            // Uses the inflater inherited from ImageBaseAdapter.
            contentView = this.inflater.inflate(R.layout.list_item_robot_info, null);
            holder.itemName = (TextView) contentView.findViewById(R.id.item_robot_name);
            holder.itemProfitDay = (TextView) contentView.findViewById(R.id.item_robot_profit_day);
            holder.itemProfitMonth = (TextView) contentView.findViewById(R.id.item_robot_profit_month);
            holder.itemProfitYear = (TextView) contentView.findViewById(R.id.item_robot_profit_year);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        RobotInfoElement infoElement = dataArr.get(i);
        holder.itemName.setText(infoElement.mRobotName);
        //当日涨幅
        if (infoElement.mRobotRangeDay > 0) {//红色
            // A positive gain such as 3.456 shows "+3.46%", while a negative one keeps its own
            // minus sign from the format. Values that round to zero but are not zero, such as
            // 0.004, still show "+0.00%" in red.
            holder.itemProfitDay.setText("+" + String.format("%.2f", infoElement.mRobotRangeDay) + "%");
            holder.itemProfitDay.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
        } else if (infoElement.mRobotRangeDay < 0) {//绿色
            holder.itemProfitDay.setText(String.format("%.2f", infoElement.mRobotRangeDay) + "%");
            holder.itemProfitDay.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
        } else {//白色
            // Only an exact zero reaches this branch and shows the fixed "0.00%" in white.
            holder.itemProfitDay.setText("0.00%");
            holder.itemProfitDay.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
        }
        //当月涨幅
        if (infoElement.mRobotRangeMonth > 0) {//红色
            holder.itemProfitMonth.setText("+" + String.format("%.2f", infoElement.mRobotRangeMonth) + "%");
            holder.itemProfitMonth.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
        } else if (infoElement.mRobotRangeMonth < 0) {//绿色
            holder.itemProfitMonth.setText(String.format("%.2f", infoElement.mRobotRangeMonth) + "%");
            holder.itemProfitMonth.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
        } else {//白色
            holder.itemProfitMonth.setText("0.00%");
            holder.itemProfitMonth.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
        }
        //当年涨幅
        if (infoElement.mRobotRangeYear > 0) {//红色
            holder.itemProfitYear.setText("+" + String.format("%.2f", infoElement.mRobotRangeYear) + "%");
            holder.itemProfitYear.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
        } else if (infoElement.mRobotRangeYear < 0) {//绿色
            holder.itemProfitYear.setText(String.format("%.2f", infoElement.mRobotRangeYear) + "%");
            holder.itemProfitYear.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
        } else {//白色
            holder.itemProfitYear.setText("0.00%");
            holder.itemProfitYear.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
        }
        // Both branches set the background, because a recycled row would otherwise keep the name
        // background of its previous item; 0 removes it.
        if(showType == 0){
            holder.itemName.setBackgroundResource(R.drawable.shape_bg_robot_name);
        }else {
            holder.itemName.setBackgroundResource(0);
        }
        return contentView;
    }

    public static class ViewHolder {
        TextView itemName;
        TextView itemProfitDay;
        TextView itemProfitMonth;
        TextView itemProfitYear;
    }
}

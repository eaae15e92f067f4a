/*
 * Shows a list of stock positions, one row per RobotPositionElement, where each row has a
 * horizontally scrolling block of columns that follows the scroll of a shared header row. Callers
 * fill the backing list with addItems and empty it with clear, and both trigger a redraw. getView
 * then binds one element per row. Prices are formatted by market: with two decimals and a
 * shortened code when marketType is "CN", otherwise through judgePrice. Total and today's gains
 * are shown both as amounts and as percentages, and the sign of each picks red, green or the main
 * font colour.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobotPositionElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.MyHScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;

//择时机器人持仓列表
public class RobotHoldingAdapter extends BaseAdapter {
    /**
     * Header row whose horizontalScrollView1 drives the horizontal scroll of every newly inflated
     * row; it must contain a MyHScrollView with that id.
     */
    private RelativeLayout mHead;
    private LayoutInflater inflater = null;
    /**
     * Backing list read by getCount, getItem and getView; only addItems and clear change it, and
     * both notify the list view.
     */
    private ArrayList<RobotPositionElement> dataArr = new ArrayList<>();
    private Context mContext;
    /**
     * Compared with "CN" through marketType.equals in every getView call, so it must not be null.
     */
    private String marketType;

    public RobotHoldingAdapter(Context context, RelativeLayout head, String marketType) {
        mContext = context;
        mHead = head;
        inflater = LayoutInflater.from(context);
        this.marketType = marketType;
    }

    public void clear() {
        dataArr.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<RobotPositionElement> positionElementArrayList) {
        dataArr.addAll(positionElementArrayList);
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
        return 0;
    }

    /**
     * Reuses convertView through its ViewHolder tag and then sets the text and colour of every
     * field on each call, so a recycled row never keeps values from the element it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_user_simulation, null);
            holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_stock_name);
            holder.itemCode = (TextView) convertView.findViewById(R.id.item_stock_code);
            holder.itemBuyPrice = (TextView) convertView.findViewById(R.id.item_simulation_buy);
            holder.itemNowPrice = (TextView) convertView.findViewById(R.id.item_simulation_now);
            holder.itemMarketValue = (TextView) convertView.findViewById(R.id.item_simulation_market);
            holder.itemBuyNumber = (TextView) convertView.findViewById(R.id.item_simulation_buy_number);
            holder.itemRangeAll = (TextView) convertView.findViewById(R.id.item_stock_range_all);
            holder.itemRange2All = (TextView) convertView.findViewById(R.id.item_simulation_range_all);
            holder.itemRangeNow = (TextView) convertView.findViewById(R.id.item_simulation_range_now);
            holder.itemRange2Now = (TextView) convertView.findViewById(R.id.item_stock_range_now);
            holder.itemBuyDate = (TextView) convertView.findViewById(R.id.item_simulation_buy_date);
            holder.itemBuyTime = (TextView) convertView.findViewById(R.id.item_simulation_buy_time);

            // Only freshly inflated rows register here: the header forwards each scroll to this
            // row's scroll view, so the row's columns stay lined up with the header columns. A
            // recycled row keeps the listener it got when it was created.
            MyHScrollView headScroll = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
            headScroll.addScrollListener(new OnScrollChangedListenerImp(holder.scrollView));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RobotPositionElement element = dataArr.get(position);
        holder.itemName.setText(element.mPositionStockName);
        // For "CN" both prices get a fixed two decimals; for any other market judgePrice switches
        // to three decimals below 1.
        if (marketType.equals("CN")) {
            String buyPrice = String.format("%.2f",element.mPositionStockBuyPrice);
            String index = String.format("%.2f",element.mPositionStockNowPrice);
            // Drops the first two characters of the code, e.g. "AB123456" is shown as "123456"; a
            // code shorter than two characters makes substring throw.
            holder.itemCode.setText(element.mPositionStockCode.substring(2));
            holder.itemBuyPrice.setText(buyPrice);
            holder.itemNowPrice.setText(index);
        } else {
            holder.itemCode.setText(element.mPositionStockCode);
            judgePrice(holder.itemBuyPrice, element.mPositionStockBuyPrice, "", "");
            judgePrice(holder.itemNowPrice, (float)element.mPositionStockNowPrice, "", "");
        }
        holder.itemBuyNumber.setText(element.mPositionStockBuyNumber + "");
        holder.itemMarketValue.setText(StringTools.moneyFormat(element.mPositionMarketValue, 2));

        // The buy time is stored as a string and parsed twice, once for the date and once for the
        // time of day; it must be a decimal integer, or Long.parseLong throws
        // NumberFormatException.
        holder.itemBuyDate.setText(DateUtil.getDateTimeInMillis(Long.parseLong(element.mPositionStockBuyTime)));
        holder.itemBuyTime.setText(DateUtil.getHourTimeInMillis(Long.parseLong(element.mPositionStockBuyTime)));

        //涨幅
        if (element.mPositionProfitAll > 0) {//红色
            // Percentage of price change since buying: with buy 10.00 and now 11.00, (11 - 10) *
            // 100 / 10 gives "+10.00%". The sign comes from mPositionProfitAll, while the number
            // comes from the two prices.
            holder.itemRangeAll.setText("+" + String.format("%.2f", (element.mPositionStockNowPrice - element.mPositionStockBuyPrice) * 100 / element.mPositionStockBuyPrice) + "%");
            holder.itemRange2All.setText("+" + StringTools.moneyFormat(element.mPositionProfitAll, 2));
        } else if (element.mPositionProfitAll < 0) {//绿色

            holder.itemRangeAll.setText("" + String.format("%.2f", (element.mPositionStockNowPrice - element.mPositionStockBuyPrice) * 100 / element.mPositionStockBuyPrice) + "%");
            holder.itemRange2All.setText("" + StringTools.moneyFormat(element.mPositionProfitAll, 2));
        } else {
            // A zero total profit skips the price arithmetic and shows fixed zero texts.
            holder.itemRangeAll.setText("0.00%");
            holder.itemRange2All.setText("0.00");
        }
        //色值
        if (element.mPositionProfitAll < 0) {//绿色
            // All eight views are recoloured in every branch (green for a loss, red for a gain,
            // main font colour for zero), so a recycled row cannot keep the colour of its previous
            // element.
            holder.itemName.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemCode.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemBuyNumber.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemRangeAll.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemRange2All.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
        } else if (element.mPositionProfitAll > 0) {//红色
            holder.itemName.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemCode.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemBuyNumber.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemRangeAll.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemRange2All.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
        } else {
            holder.itemName.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemCode.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemBuyPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemBuyNumber.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemMarketValue.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemRangeAll.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemRange2All.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
        }
        //涨幅
        if (element.mPositionProfitToday > 0) {//红色
            // Today's percentage is measured against the value before today's change: with market
            // value 1100 and today's profit 100, 100 * 100 / (1100 - 100) gives "+10.00%".
            holder.itemRange2Now.setText("+" + String.format("%.2f",element.mPositionProfitToday * 100 / (element.mPositionMarketValue - element.mPositionProfitToday)) + "%");
            holder.itemRangeNow.setText("+" + StringTools.moneyFormat(element.mPositionProfitToday, 2));
        } else {
            // Covers both negative and zero profit. Only a positive value gets an explicit "+",
            // and a negative value already carries its own minus sign from the format.
            holder.itemRange2Now.setText(String.format("%.2f",element.mPositionProfitToday * 100 / (element.mPositionMarketValue - element.mPositionProfitToday)) + "%");
            holder.itemRangeNow.setText(StringTools.moneyFormat(element.mPositionProfitToday, 2));
        }
        //色值
        if (element.mPositionProfitToday > 0) {//红色
            holder.itemRange2Now.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
            holder.itemRangeNow.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
        } else if (element.mPositionProfitToday < 0) {//绿色
            holder.itemRange2Now.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
            holder.itemRangeNow.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
        } else {
            holder.itemRange2Now.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
            holder.itemRangeNow.setTextColor(ContextCompat.getColor(mContext,R.color.color_font_main));
        }
        return convertView;
    }

    /**
     * Caches the row's views in the row's tag, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView itemName;
        TextView itemCode;
        TextView itemBuyPrice;
        TextView itemNowPrice;
        TextView itemMarketValue;
        TextView itemBuyNumber;
        TextView itemRangeAll;
        TextView itemRange2All;
         TextView itemRangeNow;
        TextView itemRange2Now;
        TextView itemBuyDate;
        TextView itemBuyTime;
        MyHScrollView scrollView;
    }

    /**
     * Copies each scroll position reported by the header's MyHScrollView to one row's scroll view
     * through smoothScrollTo.
     */
    class OnScrollChangedListenerImp extends MyHScrollView.ScrollListener {
        MyHScrollView mScrollViewArg;

        OnScrollChangedListenerImp(MyHScrollView scrollView) {
            mScrollViewArg = scrollView;
        }

        @Override
        public void onScrolled(int l, int t, int oldl, int oldt) {
            mScrollViewArg.smoothScrollTo(l, t);
        }
    }

    /**
     * Uses two decimals from 1 upward and three below 1, so small prices keep a useful digit: 12.3
     * shows "12.30" and 0.5 shows "0.500". A null price throws when it is unboxed for the
     * comparison.
     */
    private void judgePrice(TextView textView, Float price, String prefixSym, String suffixStr){
        if(price >= 1) {
            textView.setText(prefixSym + new DecimalFormat("0.00").format(price) + suffixStr);
        }else {
            textView.setText(prefixSym + new DecimalFormat("0.000").format(price)+suffixStr);
        }
    }
}

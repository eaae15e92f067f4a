/*
 * Feeds a list of stocks showing name, price and change, plus a recommendation label with a status
 * background for VIP users. The VIP flag is fixed at construction, so switching it takes a new
 * adapter. Rows come from a list that addItems appends to and clear empties, each followed by a
 * redraw, and getView binds them through a cached ViewHolder. Which background goes with which
 * recommendation also depends on the global CommuConst.MARKET_TYPE, which is read on every bind.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoto.app.client.R;
import com.norvoto.app.elements.IndustryStockElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.util.ArrayList;

public class IndustryStockAdapter extends BaseAdapter {

    private ArrayList<IndustryStockElement> dataArr = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Set only by the constructor; it decides in getView whether recommendations are shown or
     * replaced by the locked display.
     */
    private boolean isVip = false;

    /**
     * Paging state held for the caller; this class never reads or updates it.
     */
    public boolean isLoading = false;
    public int nowPage = 1;
    public boolean hasNext = true;

    public IndustryStockAdapter(Context context, boolean isVip) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.isVip = isVip;
    }

    /**
     * Appends to the end, so reloading from the first page needs clear beforehand.
     */
    public void addItems(ArrayList<IndustryStockElement> items) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Fresh rows are inflated once and their views cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_industry_stock, null);
            viewHolder.itemStockName = convertView.findViewById(R.id.item_industry_stock_name);
            viewHolder.itemStockNowPrice = convertView.findViewById(R.id.item_industry_stock_now_price);
            viewHolder.itemProfitRate = convertView.findViewById(R.id.item_industry_stock_profit_rate);
            viewHolder.itemStatusLayout = convertView.findViewById(R.id.item_industry_stock_status_layout);
            viewHolder.itemLock = convertView.findViewById(R.id.item_industry_stock_lock);
            viewHolder.itemHint = convertView.findViewById(R.id.item_industry_stock_hint);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IndustryStockElement element = dataArr.get(position);
        viewHolder.itemStockName.setText(element.mStockName);
        // The price text is set on every bind, while its color is set in the sign branches below,
        // so a reused row never keeps the previous stock's color.
        viewHolder.itemStockNowPrice.setText(String.format("%.2f", element.mStockPrice));

        // A positive change uses COLOR_RED with a leading plus, a negative one uses COLOR_GREEN
        // and relies on the format's own minus sign, and exactly zero shows white 0.00%: a change
        // of 1.234 shows +1.23%.
        if (element.mStockRange > 0) {
            viewHolder.itemProfitRate.setText("+" + String.format("%.2f", element.mStockRange) + "%");
            viewHolder.itemStockNowPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
            viewHolder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_RED));
        } else if (element.mStockRange < 0) {
            viewHolder.itemProfitRate.setText(String.format("%.2f", element.mStockRange) + "%");
            viewHolder.itemStockNowPrice.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
            viewHolder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, CommuConst.COLOR_GREEN));
        } else {
            viewHolder.itemProfitRate.setText("0.00%");
            viewHolder.itemStockNowPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
            viewHolder.itemProfitRate.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        }

        // Every path below sets the hint text, hint color and status background and toggles the
        // lock, so recycled rows carry nothing over.
        if (isVip) {
            viewHolder.itemLock.setVisibility(View.GONE);

            //根据买卖方向和仓位设置背景颜色
            if (element.mStockDays == 0) {
                // When mStockDays is zero the label is a buy or sell recommendation, otherwise a
                // hold recommendation; within each, a positive mStockRate picks the sell or
                // hold-cash label, and any other value, zero included, picks buy or hold-stock.
                if (element.mStockRate > 0) {
                    viewHolder.itemHint.setText("推荐卖出");
                    // For the US market the two backgrounds are swapped relative to other markets,
                    // so a sell label gets the buy background there; the same swap applies to the
                    // hold labels below.
                    if (CommuConst.MARKET_TYPE.equals("US")) {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_buy);
                    } else {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_sell);
                    }
                } else {
                    viewHolder.itemHint.setText("推荐买入");
                    if (CommuConst.MARKET_TYPE.equals("US")) {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_sell);
                    } else {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_buy);
                    }
                }
            } else {
                if (element.mStockRate > 0) {
                    viewHolder.itemHint.setText("推荐持币");
                    if (CommuConst.MARKET_TYPE.equals("US")) {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_hold_stock);
                    } else {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_hold_money);
                    }

                } else {
                    viewHolder.itemHint.setText("推荐持股");
                    if (CommuConst.MARKET_TYPE.equals("US")) {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_hold_money);
                    } else {
                        viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_hold_stock);
                    }

                }
            }
            // Every VIP row gets white hint text, whichever label was chosen above.
            viewHolder.itemHint.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
        } else {
            // Without VIP the lock icon shows and the row gets a fixed label, violet text and the
            // neutral background; the stock's recommendation fields are not read.
            viewHolder.itemLock.setVisibility(View.VISIBLE);
            viewHolder.itemHint.setText("VIP展示");
            viewHolder.itemHint.setTextColor(ContextCompat.getColor(mContext, R.color.color_choose_violet));
            viewHolder.itemStatusLayout.setBackgroundResource(R.drawable.shape_bg_status_normal);
        }

        return convertView;
    }

    /**
     * Cached row views, stored in the row's tag; the price and change fields are typed
     * TextViewMedium, so the views at those ids in the layout must be of that type.
     */
    private class ViewHolder {
        TextView itemStockName;
        TextViewMedium itemStockNowPrice;
        TextViewMedium itemProfitRate;
        LinearLayout itemStatusLayout;
        ImageView itemLock;
        TextView itemHint;
    }
}

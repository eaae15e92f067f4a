/*
 * Backs a swipeable list of stock rows: it holds an ArrayList of StockElement, updates each
 * element's close, previous close, time and gain, and renders the elements in getView. Quotes
 * arrive by one of two paths: refresh patches rows in place from a map keyed by stockcode, and
 * refreshData swaps in a new list and can sort it by gain. Both paths do nothing while the
 * isScrolling flag is set, so a caller must clear the flag and refresh again to show quotes
 * skipped during a scroll. Each row is a SwipeMenuLayout whose stick and delete buttons share one
 * click listener and carry the row position as their tag.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.stock.elements.StockElement;
import app.view.SwipeMenuLayout;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UserStockAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * The rows being shown; getDataSource hands out this same instance, so changes made through it
     * appear on the next notifyDataSetChanged.
     */
    private ArrayList<StockElement> dataArr = new ArrayList<>();
    /**
     * Set from outside through setScrolling; while it is true, refresh and refreshData return at
     * once without touching data or notifying, so rows don't rebuild mid-scroll.
     */
    private boolean isScrolling = false;
    /**
     * Fixed at construction; every row then shows either the buy/sell signal or the locked VIP
     * placeholder.
     */
    private boolean isVip = false;

    /**
     * Used for sortType 1 in refreshData: highest gain first, e.g. 3.2, then 1.5, then -0.8.
     */
    private Comparator<StockElement> comparatorDesc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement lhs, StockElement rhs) {
            return Float.compare(rhs.gain, lhs.gain);
        }
    };
    /**
     * Used for sortType 2 in refreshData: lowest gain first.
     */
    private Comparator<StockElement> comparatorAsc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement lhs, StockElement rhs) {
            return Float.compare(lhs.gain, rhs.gain);
        }
    };

    /**
     * The inflater is taken from the context once and reused for every new row.
     */
    public UserStockAdapter(Context ctx, boolean isVip) {
        this.context = ctx;
        this.isVip = isVip;
        inflater = LayoutInflater.from(context);
    }

    public ArrayList<StockElement> getDataSource() {
        return dataArr;
    }

    public void addItem(StockElement item) {
        dataArr.add(item);
        notifyDataSetChanged();
    }

    public void addItem(ArrayList<StockElement> dataArrNew) {
        dataArr.addAll(dataArrNew);
        notifyDataSetChanged();
    }

    public void clear() {
        dataArr.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first element whose stockcode equals the argument and then stops; an
     * unknown code leaves the list unchanged but still notifies. equals is called on each
     * element's stockcode, so those must be non-null.
     */
    public void delete(final String stockcode) {
        for (int i = 0; i < dataArr.size(); i++) {
            StockElement se = dataArr.get(i);
            if (se.stockcode.equals(stockcode)) {
                dataArr.remove(se);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Merges live quotes into the current rows in place. A row whose stockcode is a key in dataSrc
     * copies close, previous close and time, and gets isChange set when its close differs, which
     * makes getView flash its rise box. Rows missing from the map keep both their old values and
     * their old isChange.
     */
    public void refresh(final HashMap<String, StockElement> dataSrc) {
        if (!isScrolling) {
            for (StockElement se : dataArr) {
                if (dataSrc.containsKey(se.stockcode)) {
                    StockElement item = dataSrc.get(se.stockcode);
                    se.isChange = (item.close != se.close);
                    se.close = item.close;
                    se.prvClose = item.prvClose;
                    se.time = item.time;
                    float diff = (se.close - se.prvClose);
                    // A close of about zero is taken as no quote, so the gain becomes 0 instead of
                    // close minus previous close.
                    if (se.close < 0.00001f) diff = 0.0f;
                    // Example: close 10.50 and previous close 10.00 give diff 0.50, so gain is
                    // 0.50 * 100 / 10.00 = 5.0.
                    float diffRange = diff * 100f / se.prvClose;
                    se.gain = diffRange;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setScrolling(boolean scrolling) {
        this.isScrolling = scrolling;
    }

    public boolean getScrolling() {
        return this.isScrolling;
    }

    /**
     * Replaces the rows with data. Any new element that equals a current one first takes its
     * close, previous close and time, so a reload keeps the latest quote and recomputes gain. Then
     * the list is sorted by gain when sortType is 1 (descending) or 2 (ascending); any other value
     * keeps the given order. The caller's list itself is modified and sorted.
     */
    public void refreshData(final ArrayList<StockElement> data, int sortType) {
        if (!isScrolling) {
            for (StockElement itemNew : data) {
                for (StockElement item : dataArr) {
                    if (itemNew.equals(item)) {
                        itemNew.close = item.close;
                        itemNew.prvClose = item.prvClose;
                        itemNew.time = item.time;
                        float diff = itemNew.close - itemNew.prvClose;
                        if (itemNew.close < 0.00001f) diff = 0.0f;
                        float diffRange = diff * 100f / itemNew.prvClose;
                        itemNew.gain = diffRange;
                    }
                }
            }
            if (sortType == 1) {
                Collections.sort(data, comparatorDesc);
            } else if (sortType == 2) {
                Collections.sort(data, comparatorAsc);
            }
            // The new elements go into the existing dataArr instance rather than replacing the
            // reference, so a list obtained from getDataSource stays the one the adapter shows.
            dataArr.clear();
            dataArr.addAll(data);
            notifyDataSetChanged();
        }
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

    public void setItemExpandListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A new row inflates the main and expansion layouts, wraps them in a SwipeMenuLayout and
     * caches the child views in a ViewHolder stored as the tag. A recycled convertView reuses that
     * tag. The click listener is attached only when a row is first built, so setItemExpandListener
     * has to be called before the list first asks for views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View currentView;
        if (convertView == null) {
            vh = new ViewHolder();
            View view = inflater.inflate(R.layout.list_item_user_stock, null);
            View viewExpansion = inflater.inflate(R.layout.list_item_user_stock_expansion, null);
            currentView = new SwipeMenuLayout(view, viewExpansion, null, null);
            vh.itemName = (TextView) view.findViewById(R.id.item_stock_name);
            vh.itemCode = (TextViewRegular) view.findViewById(R.id.item_stock_code);
            vh.itemPrice = (TextViewMedium) view.findViewById(R.id.item_stock_price);
            vh.itemTime = (TextViewRegular) view.findViewById(R.id.item_stock_time);
            vh.itemStateShow = (TextView) view.findViewById(R.id.item_state_show);
            vh.itemStateLock = (ImageView) view.findViewById(R.id.item_state_lock);
            vh.itemStateDate = (TextView) view.findViewById(R.id.item_state_date);
            vh.layoutRise = (LinearLayout) view.findViewById(R.id.layout_rise);
            vh.itemRange = (TextViewMedium) view.findViewById(R.id.item_stock_range);
            vh.itemValue = (TextViewMedium) view.findViewById(R.id.item_stock_value);
            vh.stick = (TextView) viewExpansion.findViewById(R.id.item_self_stock_expand_stick);
            vh.stick.setOnClickListener(clickListener);
            vh.delete = (TextView) viewExpansion.findViewById(R.id.item_self_stock_expand_delete);
            vh.delete.setOnClickListener(clickListener);
            currentView.setTag(vh);
        } else {
            currentView = convertView;
            vh = (ViewHolder) convertView.getTag();
        }
        StockElement dataInfo = dataArr.get(position);
        vh.itemName.setText(dataInfo.stockname);

        // Drops the first two characters of the code, so a one-character code throws. An empty
        // code clears the text.
        if (!StringTools.isNull(dataInfo.stockcode))
            vh.itemCode.setText(dataInfo.stockcode.substring(2));
        else
            vh.itemCode.setText("");

        vh.itemPrice.setText(String.format("%.2f", dataInfo.close));
        // time is read as hours in its first two characters and minutes after them, e.g. "0930"
        // shows as 09:30.
        if (!StringTools.isNull(dataInfo.time))
            vh.itemTime.setText(dataInfo.time.substring(0, 2) + ":"
                    + dataInfo.time.substring(2));
        else
            vh.itemTime.setText("");

        // Recomputed here rather than read from gain because the sign of diff chooses the style:
        // positive gets a plus sign and red, negative gets green, and zero gets the neutral
        // background with black text.
        float diff = (dataInfo.close - dataInfo.prvClose);
        if (dataInfo.close < 0.00001f) diff = 0.0f;
        float diffRange = diff * 100f / dataInfo.prvClose;
        if (diff > 0) {
            vh.itemRange.setText("+" + String.format("%.2f", diffRange) + "%");
            vh.itemValue.setText("+" + String.format("%.2f", diff));
            vh.layoutRise.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
            vh.itemPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
            vh.itemRange.setTextColor(ContextCompat.getColor(context,R.color.color_white));
            vh.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_white));
        } else if (diff < 0) {
            vh.itemRange.setText(String.format("%.2f", diffRange) + "%");
            vh.itemValue.setText("" + String.format("%.2f", diff));
            vh.layoutRise.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
            vh.itemPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
            vh.itemRange.setTextColor(ContextCompat.getColor(context,R.color.color_white));
            vh.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_white));
        } else {
            vh.itemRange.setText(String.format("%.2f", diffRange) + "%");
            // The zero case still gets a plus sign, so it reads "+0.00".
            vh.itemValue.setText("+" + String.format("%.2f", diff));
            vh.layoutRise.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
            vh.itemPrice.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            vh.itemRange.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            vh.itemValue.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        }

        // The sign of ms1 picks the signal: positive shows sell in green, negative shows buy in
        // red, and zero shows a dash. When there is a signal, its date comes from signalTime
        // unless that is 0.
        if(isVip){
            vh.itemStateShow.setVisibility(View.VISIBLE);
            vh.itemStateLock.setVisibility(View.GONE);
            if (dataInfo.ms1 == 0) {
                vh.itemStateShow.setText("-");
                vh.itemStateShow.setTextColor(ContextCompat.getColor(context,R.color.color_font_second));
                vh.itemStateDate.setText("暂无信号");
            }else {
                if (dataInfo.ms1 > 0) {
                    vh.itemStateShow.setText("卖出");
                    vh.itemStateShow.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
                } else if (dataInfo.ms1 < 0) {
                    vh.itemStateShow.setText("买入");
                    vh.itemStateShow.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
                }

                if (dataInfo.signalTime != 0){
                    vh.itemStateDate.setText(DateUtil.toDifferDate3(dataInfo.signalTime));
                }else {
                    vh.itemStateDate.setText("未知");
                }
            }
        }else {
            vh.itemStateShow.setVisibility(View.GONE);
            vh.itemStateLock.setVisibility(View.VISIBLE);
            vh.itemStateDate.setText("VIP展示");
        }

        // isChange is not cleared here, so the row flashes every time it is bound until a later
        // refresh finds its close unchanged.
        if (dataInfo.isChange) {
            startFlick(vh.layoutRise);
        }

        // The shared listener reads this tag to know which row was tapped; it is set on every bind
        // because a recycled view can move to another position.
        vh.stick.setTag(position);
        vh.delete.setTag(position);
        return currentView;
    }

    /**
     * Fades the view from full to 40% opacity over 500 ms, and the single reverse repeat brings it
     * back, for about one second in total; a null view is ignored.
     */
    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.4f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(1);// 动画的重复次数
        alphaAnimation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
        view.startAnimation(alphaAnimation);
    }

    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        TextView itemName;
        TextViewRegular itemCode;
        TextViewMedium itemPrice;
        TextViewRegular itemTime;
        TextView itemStateShow;
        ImageView itemStateLock;
        TextView itemStateDate;
        LinearLayout layoutRise;
        TextViewMedium itemRange;
        TextViewMedium itemValue;

        TextView stick;
        TextView delete;
    }
}

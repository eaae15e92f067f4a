/*
 * Backs a swipeable list of stock rows for a layout that shows prices to two or three decimals: it
 * holds StockElement rows, merges quotes into them and renders each row in getView. refresh
 * patches matching rows in place from a map keyed by stockcode; refreshData takes a new list,
 * copies quotes over from equal current rows and can sort it by gain. Both are skipped while
 * isScrolling is true, which the caller toggles through setScrolling. Price and change values go
 * through judgePrice, and each row's stick and delete buttons share one listener and carry the row
 * position as their tag.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UserUSStockAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * The rows being shown; getDataSource returns this same instance rather than a copy.
     */
    private ArrayList<StockElement> dataArr = new ArrayList<>();
    /**
     * While true, refresh and refreshData leave the data alone and don't notify, so quotes
     * arriving mid-scroll are not shown until a later refresh.
     */
    private boolean isScrolling = false;
    /**
     * Chosen at construction; decides whether rows show the trading signal or the locked VIP
     * placeholder.
     */
    private boolean isVip = false;

    /**
     * sortType 1: the biggest percentage gain comes first.
     */
    private Comparator<StockElement> comparatorDesc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement lhs, StockElement rhs) {
            return Float.compare(rhs.gain, lhs.gain);
        }
    };
    /**
     * sortType 2: the biggest percentage loss comes first.
     */
    private Comparator<StockElement> comparatorAsc = new Comparator<StockElement>() {
        @Override
        public int compare(StockElement lhs, StockElement rhs) {
            return Float.compare(lhs.gain, rhs.gain);
        }
    };

    public UserUSStockAdapter(Context ctx, boolean isVip) {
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
     * Only the first row with a matching stockcode is removed; the adapter notifies even when
     * nothing matched.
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
     * Each row whose stockcode is a key in dataSrc takes the new close, previous close and time,
     * and is flagged isChange if its close moved; getView flashes flagged rows. Rows absent from
     * the map are left as they were.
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
                    // A close below 0.00001 counts as no trade yet, so the gain is forced to 0.
                    if (se.close < 0.00001f) diff = 0.0f;
                    // Example: close 98.00 against previous close 100.00 gives diff -2.00 and gain
                    // -2.0.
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
     * The incoming list takes close, previous close and time from any current row that equals one
     * of its elements, so a reload does not lose the last quote. It is then sorted by gain for
     * sortType 1 or 2 and copied into dataArr; other sortType values keep the given order.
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
            // Clears and refills the existing list so references obtained earlier from
            // getDataSource remain valid.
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
     * Builds a row on first use, or reuses convertView and its ViewHolder tag. The stick and
     * delete listeners are bound only while a row is being built, so a listener set later reaches
     * only rows inflated after that.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View currentView;
        if (convertView == null) {
            vh = new ViewHolder();
            View view = inflater.inflate(R.layout.list_item_user_us_stock, null);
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

        // Shows stockcode without its first three characters; there is no null or length check
        // before this call.
        vh.itemCode.setText(dataInfo.stockcode.substring(3));

        // Example: a close of 0.456 shows as 0.456, while 12.3 shows as 12.30.
        judgePrice(vh.itemPrice, dataInfo.close, "","");

        // timeOriginal is split after its second character, e.g. "1545" shows as 15:45; an empty
        // value clears the time.
        if (!StringTools.isNull(dataInfo.timeOriginal))
            vh.itemTime.setText(dataInfo.timeOriginal.substring(0, 2) + ":"
                    + dataInfo.timeOriginal.substring(2));
        else
            vh.itemTime.setText("");

        // Recomputed from close and previous close so its sign can choose red styling for a rise,
        // green for a fall and neutral styling with black text when unchanged.
        float diff = dataInfo.close - dataInfo.prvClose;
        if (dataInfo.close < 0.00001f) diff = 0.0f;
        float diffRange = diff * 100f / dataInfo.prvClose;
        if (diff > 0) {
            vh.itemRange.setText("+" + String.format("%.2f", diffRange) + "%");
            judgePrice(vh.itemValue, diff,"+","");
            vh.layoutRise.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
            vh.itemPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
            vh.itemRange.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            vh.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_white));
        } else if (diff < 0) {
            vh.itemRange.setText(String.format("%.2f", diffRange) + "%");
            vh.itemValue.setText("" + new DecimalFormat("0.000").format(diff));
            judgePrice(vh.itemValue, diff,"","");
            vh.layoutRise.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
            vh.itemPrice.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
            vh.itemRange.setTextColor(ContextCompat.getColor(context,R.color.color_white));
            vh.itemValue.setTextColor(ContextCompat.getColor(context,R.color.color_white));
        } else {
            vh.itemRange.setText(String.format("%.2f", diffRange) + "%");
            // An unchanged price keeps the plus sign: 0 is below 1, so it reads "+0.000".
            judgePrice(vh.itemValue, diff,"+","");
            vh.layoutRise.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
            vh.itemPrice.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            vh.itemRange.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            vh.itemValue.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        }

        // A positive ms1 shows sell in green, a negative one buy in red, and zero a dash. A
        // signalTime of 0 shows Unknown instead of a date.
        if(isVip){
            vh.itemStateShow.setVisibility(View.VISIBLE);
            vh.itemStateLock.setVisibility(View.GONE);
            if (dataInfo.ms1 == 0) {
                vh.itemStateShow.setText("-");
                vh.itemStateShow.setTextColor(ContextCompat.getColor(context,R.color.color_font_second));
                vh.itemStateDate.setText("No signal");
            }else {
                if (dataInfo.ms1 > 0) {
                    vh.itemStateShow.setText("Sell");
                    vh.itemStateShow.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_GREEN));
                } else if (dataInfo.ms1 < 0) {
                    vh.itemStateShow.setText("Buy");
                    vh.itemStateShow.setTextColor(ContextCompat.getColor(context, CommuConst.COLOR_RED));
                }

                if (dataInfo.signalTime != 0){
                    vh.itemStateDate.setText(DateUtil.toDifferDate3(dataInfo.signalTime));
                }else {
                    vh.itemStateDate.setText("Unknown");
                }
            }
        }else {
            vh.itemStateShow.setVisibility(View.GONE);
            vh.itemStateLock.setVisibility(View.VISIBLE);
            vh.itemStateDate.setText("VIP展示");
        }

        // isChange stays set after the flash, so the row flashes again whenever it is rebound,
        // until a refresh sees an unchanged close.
        if (dataInfo.isChange) {
            startFlick(vh.layoutRise);
        }

        // The shared listener tells rows apart only by this tag, which is refreshed on every bind
        // because views are recycled.
        vh.stick.setTag(position);
        vh.delete.setTag(position);
        return currentView;
    }

    /**
     * Fades the view to 40% opacity over 500 ms and back over another 500 ms through one reverse
     * repeat; null is ignored.
     */
    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.4f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(1);// 动画的重复次数
        alphaAnimation.setRepeatMode(Animation.REVERSE);// 设置反方向执行
        view.startAnimation(alphaAnimation);
    }

    /**
     * Caches each row's child views once at inflation so recycled rows skip findViewById.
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

    // Values of at least 1 get two decimals, smaller ones three
    private void judgePrice(TextView tv, Float price, String sign, String unit){
        // price is a boxed Float, so a null throws on unboxing. Every negative value is below 1
        // and so gets three decimals, e.g. -1.5 shows as -1.500.
        if(price >= 1)
            tv.setText(sign + new DecimalFormat("0.00").format(price) + unit);
        else
            tv.setText(sign + new DecimalFormat("0.000").format(price) + unit);
    }
}

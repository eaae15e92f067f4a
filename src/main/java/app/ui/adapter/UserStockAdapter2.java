/*
 * Shows a list of stock quotes as swipeable rows. Each row has a main view with price, change and
 * signal state, and a slide-out view with two buttons. Callers load rows with appendItems or
 * replaceSorted and refresh prices with updateQuotes, which mutates the held StockQuote objects in
 * place. While locked is set, updateQuotes and replaceSorted both return without any change.
 * getView recomputes each row's change from close and prevClose. It colours the row by the sign of
 * that change and blinks the rise area when updateQuotes has flagged a price move.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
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

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import app.view.SwipeMenuLayout;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UserStockAdapter2 extends BaseAdapter {

    public LayoutInflater inflater;

    public Context context;

    public View.OnClickListener itemClickListener;

    /**
     * The same StockQuote objects are handed out by getItems and updated in place by updateQuotes.
     */
    public ArrayList<StockQuote> items;

    /**
     * Fixed at construction: true shows each quote's buy or sell signal; false shows a lock icon
     * and a VIP text instead.
     */
    public boolean showSignal;

    /**
     * While true, updateQuotes and replaceSorted return without any change, so the current order
     * and prices stay frozen.
     */
    public boolean locked=false;

    public UserStockAdapter2(Context context,boolean showSignal) {
        this.items = new ArrayList<>();
        this.context = context;
        this.showSignal=showSignal;
        this.inflater = LayoutInflater.from(context);
    }

    public void appendItems(ArrayList<StockQuote> moreItems) {
        this.items.addAll(moreItems);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first quote whose symbol equals code, then notifies even if nothing
     * matched.
     */
    public void removeByCode(String code) {
        for (int i=0;i<items.size();i++) {
            StockQuote stock=items.get(i);
            if (stock.symbol.equals(code)) {
                items.remove(stock);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The listener is read only when a row is inflated in getView, so it must be set before the
     * first rows are created or those rows keep the old one.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener=listener;
    }

    /**
     * Sorts by changePercent from highest to lowest, e.g. 5.2, 1.0, -3.4; Float.compare with the
     * arguments swapped gives the reversed order.
     */
    public Comparator<StockQuote> descendingComparator=new Comparator<StockQuote>() {
        @Override
        public int compare(StockQuote lhs, StockQuote rhs) {
            return Float.compare(rhs.changePercent, lhs.changePercent);
        }
    };

    public Comparator<StockQuote> ascendingComparator=new Comparator<StockQuote> () {
        @Override
        public int compare(StockQuote lhs, StockQuote rhs) {
            return Float.compare(lhs.changePercent, rhs.changePercent);
        }
    };

    /**
     * Returns the live list, not a copy, so changes made by the caller act on the adapter's rows.
     */
    public ArrayList<StockQuote> getItems() {
        return this.items;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * For each held quote with a matching symbol, takes close, prevClose and time from the map and
     * recomputes changePercent. Example: prevClose 10.0 and close 10.5 give change 0.5 and 0.5 ×
     * 100 / 10.0 = 5 percent.
     */
    public void updateQuotes(HashMap<String,StockQuote> quotesMap) {
        if (locked) {
            return;
        }
        for (StockQuote v : items) {
            if (quotesMap.containsKey(v.symbol)) {
                StockQuote q = quotesMap.get(v.symbol);
                // Set when the incoming close differs from the one held, so getView blinks that
                // row; an unchanged price clears it.
                v.halted=v.close!=q.close;
                v.close = q.close;
                v.prevClose = q.prevClose;
                v.time = q.time;
                float change = v.close - v.prevClose;
                // A close below 1e-5 is treated as no price, which forces the change and
                // percentage to zero instead of showing a full drop.
                if (v.close < 1e-5f) {
                    change = 0;
                }
                v.changePercent = (change * 100) / v.prevClose;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Copies prices from matching held quotes into the quotes in sorted, then sorts them and makes
     * them the new item list. sortType 1 is descending, 2 is ascending, and any other value keeps
     * the given order.
     */
    public void replaceSorted(ArrayList<StockQuote> sorted,int sortType) {
        if (locked) {
            return;
        }
        for (StockQuote v : sorted) {
            for (StockQuote q : items) {
                // Matching uses StockQuote.equals, so two quotes count as the same only as that
                // method defines it; halted is not copied here.
                if (v.equals(q)) {
                    v.close = q.close;
                    v.prevClose = q.prevClose;
                    v.time = q.time;
                    float change = v.close - v.prevClose;
                    if (v.close < 1e-5f) {
                        change = 0;
                    }
                    v.changePercent = (change * 100) / v.prevClose;
                }
            }
        }

        if (sortType==1) Collections.sort(sorted,descendingComparator);
        else if (sortType==2) Collections.sort(sorted,ascendingComparator);

        this.items.clear();
        this.items.addAll(sorted);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class StockHolder {
        public TextView stockName;
        public TextViewRegular code;
        public TextViewMedium price;
        public TextViewRegular time;

        public TextView stateShow;
        public ImageView stateLock;
        public TextView stateDate;

        public LinearLayout riseLayout;

        public TextViewMedium range;
        public TextViewMedium value;

        public TextView stickButton;
        public TextView deleteButton;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockHolder holder;
        View result;
        // A new row wraps the main and slide views in a SwipeMenuLayout, and the holder is stored
        // on that wrapper, which is what the list later passes back as convertView.
        if (convertView == null) {
            holder = new StockHolder();
            View mainView = inflater.inflate(R.layout.list_item_user_us_stock, null);
            View slideView = inflater.inflate(R.layout.list_item_user_stock_expansion, null);

            result = new SwipeMenuLayout(mainView, slideView, null, null);

            holder.stockName = (TextView) mainView.findViewById(R.id.item_stock_name);
            holder.code = (TextViewRegular) mainView.findViewById(R.id.item_stock_code);
            holder.price = (TextViewMedium) mainView.findViewById(R.id.item_stock_price);
            holder.time = (TextViewRegular) mainView.findViewById(R.id.item_stock_time);
            holder.stateShow = (TextView) mainView.findViewById(R.id.item_state_show);
            holder.stateLock = (ImageView) mainView.findViewById(R.id.item_state_lock);
            holder.stateDate = (TextView) mainView.findViewById(R.id.item_state_date);
            holder.riseLayout = (LinearLayout) mainView.findViewById(R.id.layout_rise);
            holder.range = (TextViewMedium) mainView.findViewById(R.id.item_stock_range);
            holder.value = (TextViewMedium) mainView.findViewById(R.id.item_stock_value);

            holder.stickButton = (TextView) slideView.findViewById(R.id.item_self_stock_expand_stick);
            // Both buttons share one listener, which tells the row apart from the position stored
            // in the tag during binding.
            holder.stickButton.setOnClickListener(itemClickListener);
            holder.deleteButton = (TextView) slideView.findViewById(R.id.item_self_stock_expand_delete);
            holder.deleteButton.setOnClickListener(itemClickListener);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (StockHolder) convertView.getTag();
        }
        StockQuote item = items.get(position);
        holder.stockName.setText(item.stockName);
        // Drops the first three characters of symbol, e.g. "abc600000" shows "600000"; symbol must
        // be at least three characters long.
        holder.code.setText(item.symbol.substring(3));
        DecimalFormat df = new DecimalFormat("0.000");
        holder.price.setText(df.format(item.close));

        if (!StringUtils.isEmpty(item.rawTime)) {
            // rawTime is split after two characters, e.g. "0930" becomes "09:30".
            holder.time.setText(item.rawTime.substring(0, 2) + ":" + item.rawTime.substring(2));
        } else {
            holder.time.setText("");
        }

        float change = item.close - item.prevClose;
        if (item.close < 1e-5f) {
            change = 0;
        }

        // Recomputed here rather than read from changePercent, so rows added by appendItems show a
        // change before any updateQuotes call.
        float range = (change * 100) / item.prevClose;
        DecimalFormat changeDf = new DecimalFormat("0.000");
        // A rise gets a "+" prefix and the up background and colour, and a fall gets the down
        // ones. Range and value text are white on the coloured background in both cases.
        if (change > 0) {
            holder.range.setText("+" + (String.format("%.2f", range)) + "%");
            holder.value.setText("+" + changeDf.format(change));
            holder.riseLayout.setBackgroundResource(MarketConfig.upBackground);
            holder.price.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.range.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.value.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else if (change < 0) {
            holder.range.setText(String.format("%.2f", range) + ("%"));
            holder.value.setText("" + changeDf.format(change));
            holder.riseLayout.setBackgroundResource(MarketConfig.downBackground);
            holder.price.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.range.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.value.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else {
            // With no change the row shows "0.00%" and "+0.000" on the neutral background, with
            // black text and a white price.
            holder.range.setText(String.format("%.2f", range) + ("%"));
            holder.value.setText("+" + changeDf.format(change));
            holder.riseLayout.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
            holder.price.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            holder.range.setTextColor(ContextCompat.getColor(context, R.color.color_black));
            holder.value.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        }

        String dateStr;
        // The signal labels and date text are shown only when showSignal is set; otherwise only
        // the lock icon and the VIP text appear.
        if (showSignal) {
            holder.stateShow.setVisibility(View.VISIBLE);
            holder.stateLock.setVisibility(View.GONE);
            // Zero shows a dash and the no-signal text. Positive and negative signals get
            // different labels in the downColor and upColor colours. A signalDate of 0
            // shows an unknown-date text.
            if (item.flag == 0) {
                holder.stateShow.setText("-");
                holder.stateShow.setTextColor(ContextCompat.getColor(context, R.color.color_font_second));
                dateStr = "暂无信号";
            } else {
                if (item.flag > 0) {
                    holder.stateShow.setText("卖出");
                    holder.stateShow.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
                } else if (item.flag < 0) {
                    holder.stateShow.setText("买入");
                    holder.stateShow.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
                }
                if (item.firstDate != 0) {
                    dateStr = DateUtils.formatRelativeDays(item.firstDate);
                } else {
                    dateStr = "未知";
                }
            }
        } else {
            holder.stateShow.setVisibility(View.GONE);
            holder.stateLock.setVisibility(View.VISIBLE);
            dateStr="VIP展示";
        }
        holder.stateDate.setText(dateStr);

        // Blinks only when updateQuotes flagged a price change; a recycled row with halted false
        // starts no animation.
        if (item.halted) {
            startBlink(holder.riseLayout);
        }

        // Stores the row's position so the shared itemClickListener can look up the quote for
        // stick or delete.
        holder.stickButton.setTag(position);
        holder.deleteButton.setTag(position);

        return result;
    }

    /**以透明度渐变方式闪烁一次*/
    public final void startBlink(View view) {
        if (view == null) {
            return;
        }
        // Fades from full opacity to 0.4 over 500 ms, then reverses once, so the view is back at
        // full opacity after about one second.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.4f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }

    /**
     * Callers set this to pause quote updates and re-sorting, and clear it to allow them again.
     */
    public void setLocked(boolean isLocked) {
        locked=isLocked;
    }



}

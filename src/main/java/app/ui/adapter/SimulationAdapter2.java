/*
 * Renders a list of Holding positions in horizontally scrollable rows whose scroll position
 * follows a shared header. Each newly inflated row registers a ScrollSyncListener on the header's
 * MyHScrollView, so scrolling the header scrolls every created row to the same offset. getView
 * fills price, share and gain fields from the Holding and colours them by the sign of the total
 * and today's gains. It resets every colour on each call because row views are recycled.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.config.MarketConfig;
import app.model.rank.Holding;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import com.norvoto.app.view.MyHScrollView;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class SimulationAdapter2 extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Holding> items = new ArrayList<>();
    /**
     * Header row containing a MyHScrollView with the same id as each row's; getView looks it up to
     * link row scrolling to it.
     */
    public RelativeLayout headerLayout;

    public SimulationAdapter2(Context context, RelativeLayout headerLayout){
        this.context = context;
        this.headerLayout = headerLayout;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void addItems(ArrayList<Holding> dataSet){
        this.items.addAll(dataSet);
        this.notifyDataSetChanged();
    }

    /**
     * Refreshes right away, so the list drops its rows before any new data arrives through
     * addItems.
     */
    public void clear(){
        this.items.clear();
        this.notifyDataSetChanged();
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
        // Item ids are the positions themselves, so an item's id changes when rows before it are
        // removed.
        return position;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_user_simulation, null);
            holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
            holder.stockName = (TextView) convertView.findViewById(R.id.item_stock_name);
            holder.stockCode = (TextView) convertView.findViewById(R.id.item_stock_code);
            holder.buyPrice = (TextView) convertView.findViewById(R.id.item_simulation_buy);
            holder.nowPrice = (TextView) convertView.findViewById(R.id.item_simulation_now);
            holder.market = (TextView) convertView.findViewById(R.id.item_simulation_market);
            holder.buyNumber = (TextView) convertView.findViewById(R.id.item_simulation_buy_number);
            holder.rangeAll = (TextView) convertView.findViewById(R.id.item_stock_range_all);
            holder.rangeAllValue = (TextView) convertView.findViewById(R.id.item_simulation_range_all);
            holder.rangeNow = (TextView) convertView.findViewById(R.id.item_simulation_range_now);
            holder.rangeNowValue = (TextView) convertView.findViewById(R.id.item_stock_range_now);
            holder.buyDate = (TextView) convertView.findViewById(R.id.item_simulation_buy_date);
            holder.buyTime = (TextView) convertView.findViewById(R.id.item_simulation_buy_time);

            // Registration happens only for newly inflated rows, so each row view links to the
            // header once and keeps that link when recycled. The number of registered listeners
            // grows with the number of row views created.
            MyHScrollView scrollView = (MyHScrollView) headerLayout.findViewById(R.id.horizontalScrollView1);
            scrollView.addScrollListener(new ScrollSyncListener(holder.scrollView));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Holding holding = items.get(position);
        holder.stockName.setText(holding.name);
        // The code field shows the market value to two decimals, not a symbol.
        holder.stockCode.setText(StringUtils.formatDecimal(holding.marketValue, 2));
        holder.buyPrice.setText(String.format("%.2f", holding.price));
        holder.nowPrice.setText(String.format("%.2f", holding.nominal));

        // Compares the calendar-day labels of lockDate and the current time. When they match,
        // locked shares are subtracted: with 500 shares and 200 locks, a lock dated today shows
        // 300, and any other day shows 500.
        String dateLabel = DateUtils.formatDate(Long.valueOf(holding.lockDate));
        String todayLabel = DateUtils.formatDate(System.currentTimeMillis());
        if (dateLabel.equals(todayLabel)){
            holder.buyNumber.setText((holding.shares - holding.locks) + "");
        } else {
            holder.buyNumber.setText(holding.shares + "");
        }
        // The market field shows the full share count regardless of locks.
        holder.market.setText(holding.shares + "");

        // created is read as a long timestamp and shown split into a month-day field and an
        // hour-minute field.
        holder.buyDate.setText(DateUtils.formatMonthDay(Long.valueOf(holding.created).longValue()));
        holder.buyTime.setText(DateUtils.formatHourMinute(Long.valueOf(holding.created).longValue()));

        // The percent is the price move relative to the purchase price, but the branch and the
        // sign prefix follow totalGains. A price of 10 and a nominal of 11 give "+10.00%" when
        // totalGains is positive. With totalGains exactly 0, both fields show fixed zeros whatever
        // the prices.
        if (holding.totalGains > 0){
            holder.rangeAll.setText("+" + String.format("%.2f", (holding.nominal - holding.price) * 100 / holding.price) + "%");
            holder.rangeAllValue.setText("+" + StringUtils.formatDecimal(holding.totalGains, 2));
        } else if (holding.totalGains < 0){
            // This branch adds no prefix because the formatted value already carries its own sign.
            holder.rangeAll.setText(String.format("%.2f", (holding.nominal - holding.price) * 100 / holding.price) + "%");
            holder.rangeAllValue.setText("" + StringUtils.formatDecimal(holding.totalGains, 2));
        } else {
            holder.rangeAll.setText("0.00%");
            holder.rangeAllValue.setText("0.00");
        }

        // 上涨或跌落样式 // 全部
        if (holding.totalGains > 0){
            // All eight fields share one colour chosen by the sign of totalGains. Every branch
            // sets each field, so a recycled row loses the previous row's colour.
            holder.stockName.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.stockCode.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.buyPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.nowPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.buyNumber.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.market.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.rangeAllValue.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.rangeAll.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        } else if (holding.totalGains < 0){
            holder.stockName.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.stockCode.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.buyPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.nowPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.buyNumber.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.market.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.rangeAllValue.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.rangeAll.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        } else {
            holder.stockName.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.stockCode.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.buyPrice.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.nowPrice.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.buyNumber.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.market.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.rangeAllValue.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.rangeAll.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
        }


        // 实时
        if (holding.todayGains > 0){
            // Today's percent is measured against the value before today's gain: marketValue 1100
            // and todayGains 100 give 100 * 100 / 1000 = "+10.00%". rangeNowValue receives the
            // percent and rangeNow the amount.
            holder.rangeNowValue.setText("+" + String.format("%.2f", (holding.todayGains * 100 / (holding.marketValue - holding.todayGains))) + "%");
            holder.rangeNow.setText("+" + StringUtils.formatDecimal(holding.todayGains, 2));
        } else {
            holder.rangeNowValue.setText(String.format("%.2f", (holding.todayGains * 100 / (holding.marketValue - holding.todayGains))) + "%");
            holder.rangeNow.setText(StringUtils.formatDecimal(holding.todayGains, 2));
        }

        // Colouring is kept apart from the text above because zero needs its own neutral colour,
        // while the text treats zero like a loss.
        if (holding.todayGains > 0){
            holder.rangeNowValue.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            holder.rangeNow.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        } else if (holding.todayGains < 0){
            holder.rangeNowValue.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            holder.rangeNow.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        } else {
            holder.rangeNowValue.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            holder.rangeNow.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
        }

        return convertView;
    }

    /**
     * Cached child views of one row; scrollView is the row's own MyHScrollView that follows the
     * header.
     */
    public class ViewHolder {
        public TextView stockName;
        public TextView stockCode;
        public TextView buyPrice;
        public TextView nowPrice;
        public TextView market;
        public TextView buyNumber;
        public TextView rangeAll;
        public TextView rangeAllValue;
        public TextView rangeNow;
        public TextView rangeNowValue;
        public TextView buyDate;
        public TextView buyTime;
        public MyHScrollView scrollView;
    }

    /**
     * Forwards scroll offsets from the header's scroll view to one row's scroll view.
     */
    public class ScrollSyncListener extends MyHScrollView.ScrollListener {

        public MyHScrollView scrollView;

        public ScrollSyncListener(MyHScrollView scrollView){
            this.scrollView = scrollView;
        }
        @Override
        public void onScrolled(int l, int t, int oldl, int oldt) {
            // smoothScrollTo animates the row to the header's new left and top offsets; the old
            // offsets are ignored.
            scrollView.smoothScrollTo(l, t);
        }
    }

}

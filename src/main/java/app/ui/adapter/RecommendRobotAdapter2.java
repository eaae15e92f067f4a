/*
 * Lists robot-picked stocks with name, tag, current price and a buy or sell label chosen by mode.
 * The mode and the VIP flag, fixed at construction, decide which rows hide their names and which
 * label every row carries. addItems appends rows, and updateQuotes copies the close price and time
 * from a symbol-keyed quote map into the matching items before a single redraw. getView reuses row
 * views through a RobotHolder kept in each view's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.StockQuote;
import app.toolkit.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import android.support.v4.content.ContextCompat;

public class RecommendRobotAdapter2 extends BaseImageAdapter {

    /**
     * In getView, modes 0 and 2 give buy rows and modes 1 and 3 give sell rows. Modes above 1 also
     * hide names for non-VIP users after the third row.
     */
    public int mode;
    public boolean vip;
    public Context context;
    public ArrayList<StockQuote> items = new ArrayList<>();

    public RecommendRobotAdapter2(Context context, int mode, boolean vip) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.vip = vip;
    }

    public void addItems(ArrayList<StockQuote> stockQuotes) {
        items.addAll(stockQuotes);
        notifyDataSetChanged();
    }

    /**
     * Items missing from quotes keep their previous price and date. Earning is not touched here.
     */
    public void updateQuotes(HashMap<String, app.chart.data.StockQuote> quotes) {
        for (StockQuote item : items) {
            if (quotes.containsKey(item.symbol)) {
                app.chart.data.StockQuote quote = quotes.get(item.symbol);
                item.nominal = quote.close;
                item.date = quote.time;
            }
        }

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

    @SuppressLint({"SetTextI18n", "DefaultLocale", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RobotHolder holder;

        if (convertView == null) {
            holder = new RobotHolder();
            convertView = inflater.inflate(R.layout.list_item_recommend_robot, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_recommend_stock_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.item_recommend_stock_code);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_recommend_stock_price);
            holder.statusView = (TextView) convertView.findViewById(R.id.item_recommend_stock_status);
            convertView.setTag(holder);
        } else {
            holder = (RobotHolder) convertView.getTag();
        }

        StockQuote item = items.get(position);
        // The test here is mode <= 1, not mode != 1. With mode 2 or 3, a non-VIP user sees the
        // placeholder from position 3 on, while modes 0 and 1 always show names.
        if (vip || mode <= 1 || position <= 2) {
            holder.nameView.setText(item.stockName);
        } else {
            holder.nameView.setText("VIP服务");
        }

        if (StringUtils.isEmpty(item.tag)) {
            holder.codeView.setText("其他");
        } else {
            holder.codeView.setText(item.tag);
        }

        holder.priceView.setText("" + String.format("%.2f", item.nominal));

        // Modes 0 and 2 get the buy label on the up background, and modes 1 and 3 get the sell
        // label on the down background. Any other mode sets neither, so the view keeps whatever it
        // already holds.
        if (mode == 0 || mode == 2) {
            holder.statusView.setText("推荐买入");
            holder.statusView.setBackgroundResource(MarketConfig.upBackground);
        } else if (mode == 1 || mode == 3) {
            holder.statusView.setText("推荐卖出");
            holder.statusView.setBackgroundResource(MarketConfig.downBackground);
        }

        // nominal above prvClose is shown in upColor, below it in downColor, and equal in white.
        float range = item.nominal - item.prvClose;
        if (range > 0) {
            holder.priceView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        } else if (range < 0) {
            holder.priceView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        } else {
            holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        }

        return convertView;
    }

    public class RobotHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView priceView;
        public TextView statusView;
    }
}

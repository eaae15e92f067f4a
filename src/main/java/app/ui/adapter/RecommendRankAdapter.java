/*
 * Lists ranked stocks with name, tag, current price and a signed earning percent. addItems appends
 * rows, and updateQuotes copies each matching quote's close and time into its item by symbol and
 * then redraws. Earning is never recomputed here, so the percent shown is the value the item was
 * loaded with, while the price and its color track the live quotes. Rows are bound through a
 * RankHolder cached in each view's tag.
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

public class RecommendRankAdapter extends BaseImageAdapter {

    public int mode;
    public boolean vip;
    public Context context;
    public ArrayList<StockQuote> items = new ArrayList<>();

    public RecommendRankAdapter(Context context, int mode, boolean vip) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.vip = vip;
    }

    /**
     * Appends without clearing, so repeated loads stack up.
     */
    public void addItems(ArrayList<StockQuote> stockQuotes) {
        items.addAll(stockQuotes);
        notifyDataSetChanged();
    }

    /**
     * Only nominal and date change. Items whose symbol is not a key in quotes stay as they were,
     * and a single notify follows the loop.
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

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RankHolder holder;

        // Child views are looked up once for each inflated row and reused through the tag when the
        // row is recycled.
        if (convertView == null) {
            holder = new RankHolder();
            convertView = inflater.inflate(R.layout.list_item_recommend_rank, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_recommend_stock_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.item_recommend_stock_code);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_recommend_stock_price);
            holder.rangeView = (TextView) convertView.findViewById(R.id.item_recommend_stock_range);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }

        StockQuote item = items.get(position);
        // Non-VIP users in mode 1 see the placeholder instead of the name from position 3 on.
        // Every other case shows the name.
        if (vip || mode != 1 || position <= 2) {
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
        // Earning is formatted to two decimals with its sign, so 3.456 shows "+3.46%".
        holder.rangeView.setText(String.format("%+.2f", item.earning) + "%");
        // The range cell always uses the up background, whatever the sign of earning.
        holder.rangeView.setBackgroundResource(MarketConfig.upBackground);

        // range only picks the price color: positive uses upColor, negative uses downColor and
        // zero uses white.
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

    public class RankHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView priceView;
        public TextView rangeView;
    }
}

/*
 * Shows sold-stock rows with the current price, the sell price and the percent gain since the
 * sale. Rows come in through addItems. updateQuotes copies the close price and time from a quote
 * map keyed by symbol into the matching items, recomputes their earning and redraws the list.
 * getView recomputes earning again on every bind, so rows added without a quote still show a
 * value. It also hides stock names behind a placeholder for non-VIP users in mode 1 after the
 * third row.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.StockQuote;
import app.toolkit.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import android.support.v4.content.ContextCompat;

public class NearSaleAdapter extends BaseImageAdapter {

    public int mode;
    public boolean vip;
    public Context context;
    public ArrayList<StockQuote> items = new ArrayList<>();

    public NearSaleAdapter(Context context, int mode, boolean vip) {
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
     * Items whose symbol is not a key in quotes keep their old price and date. A single notify
     * follows the whole loop.
     */
    public void updateQuotes(HashMap<String, app.chart.data.StockQuote> quotes) {
        for (StockQuote item : items) {
            if (quotes.containsKey(item.symbol)) {
                app.chart.data.StockQuote quote = quotes.get(item.symbol);
                item.nominal = quote.close;
                item.date = quote.time;

                //计算盈利
                computeEarning(item);

            }
        }

        notifyDataSetChanged();
    }

    /**
     * Earning is the percent move from sellPrice to nominal: a nominal of 11 and a sellPrice of 10
     * give (11-10)*100/10 = 10. A nominal below 0.00001, as when no price has arrived, forces the
     * difference to 0, so earning is 0 rather than about -100. The result is written into the
     * item, not returned.
     */
    private static void computeEarning(StockQuote item) {
        float d5 = item.nominal - item.sellPrice;
        if (item.nominal < 0.00001f) {
            d5 = 0;
        }
        // This is float division, so a sellPrice of 0 gives Infinity or NaN rather than an
        // exception.
        item.earning = d5 * 100 / item.sellPrice;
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

        NearSaleHolder holder;

        if (convertView == null) {
            holder = new NearSaleHolder();
            convertView = inflater.inflate(R.layout.list_item_recommend_near_sale, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_recommend_stock_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.item_recommend_stock_code);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_recommend_stock_price);
            holder.salePriceView = (TextView) convertView.findViewById(R.id.item_recommend_stock_sale_price);
            holder.saleDateView = (TextView) convertView.findViewById(R.id.item_recommend_stock_sale_date);
            holder.rangeLayout = (LinearLayout) convertView.findViewById(R.id.item_recommend_range_layout);
            convertView.setTag(holder);
        } else {
            holder = (NearSaleHolder) convertView.getTag();
        }

        StockQuote item = items.get(position);
        // The name shows when the user is VIP, when mode is not 1, or when the row is among the
        // first three. For example, a non-VIP user in mode 1 sees the placeholder from position 3
        // on.
        if (vip || mode != 1 || position <= 2) {
            holder.nameView.setText(item.stockName);
        } else {
            holder.nameView.setText("VIP服务");
        }

        // An empty tag falls back to a fixed label.
        if (StringUtils.isEmpty(item.tag)) {
            holder.codeView.setText("其他");
        } else {
            holder.codeView.setText(item.tag);
        }

        holder.priceView.setText("" + String.format("%.2f", item.nominal));
        holder.salePriceView.setText("" + String.format("%.2f", item.sellPrice));
        // Recomputed here so the earning shown matches nominal even for an item that updateQuotes
        // never reached.
        computeEarning(item);
        holder.saleDateView.setText(String.format("%.2f", item.earning) + "%");
        holder.rangeLayout.setBackgroundResource(MarketConfig.downBackground);

        // The price color compares nominal with prvClose. Against a prvClose of 10, a price of
        // 10.5 uses upColor, 9.5 uses downColor, and an exact tie uses white.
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

    public class NearSaleHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView priceView;
        public TextView salePriceView;
        public TextView saleDateView;
        public LinearLayout rangeLayout;
    }
}

/*
 * Shows a list of StockQuote rows with the name, the closing price and the percentage change from
 * the previous close, coloured by direction. addItems appends quotes and notifies the list. Rows
 * are reused through a ViewHolder kept in each view's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class StockListAdapter extends BaseAdapter {

    public ArrayList<StockQuote> items = new ArrayList<StockQuote>();
    public LayoutInflater inflater;
    /**
     * Used only to resolve colour resources while binding rows.
     */
    public Context context;

    public StockListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void addItems(ArrayList<StockQuote> items) {
        this.items.addAll(items);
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

    public class ViewHolder {
        public TextView name, price, range;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_resemble_k_line_stock, null);
            vh.name = (TextView) convertView.findViewById(R.id.item_resemble_stock_name);
            vh.price = (TextView) convertView.findViewById(R.id.item_resemble_stock_price);
            vh.range = (TextView) convertView.findViewById(R.id.item_resemble_stock_range);
            convertView.setTag(vh);
        } else vh = (ViewHolder) convertView.getTag();

        StockQuote stockQuote = items.get(position);
        vh.name.setText(stockQuote.stockName);
        // Price is fixed to two decimals, e.g. close 10.5 shows "10.50".
        vh.price.setText(String.format("%.2f", stockQuote.close));
        // The absolute change picks the branch below; the percentage shown is this change divided
        // by prevClose.
        float range = stockQuote.close - stockQuote.prevClose;
        // Rises use the MarketConfig.upColor colour and falls use downColor, on both price
        // and change. A flat quote shows a fixed "0.00%" in white and never divides by prevClose.
        if (range > 0) {
            vh.price.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            vh.range.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            // E.g. close 10.5 and prevClose 10 give a range of 0.5 and "+5.00%". Only rises get an
            // added plus sign; a fall keeps the minus from formatting, so close 9.8 shows
            // "-2.00%".
            vh.range.setText("+" + String.format("%.2f", range * 100 / stockQuote.prevClose) + "%");
        } else if (range < 0) {
            vh.price.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            vh.range.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            vh.range.setText(String.format("%.2f", range * 100 / stockQuote.prevClose) + "%");
        } else {
            vh.price.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            vh.range.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            vh.range.setText("0.00%");
        }
        return convertView;
    }

}

/*
 * Feeds a list view with Forecast rows, filling four text fields per row and alternating two
 * background colours by position. Data enters through addItems, which appends and refreshes.
 * getView reads items by position and caches each row's child views in a ViewHolder stored as the
 * row's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.model.rank.Forecast;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class RankAdapter2 extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Forecast> items = new ArrayList<>();
    public boolean showAll = false;
    public int rankLimit = 1;

    public boolean visible = true;

    public RankAdapter2(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void addItems(ArrayList<Forecast> dataSet){
        this.items.addAll(dataSet);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the view; a following addItems call supplies the refresh.
     */
    public void clear(){
        this.items.clear();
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

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // Inflates without a parent; the view lookups below run once per new row and are
            // reused through the tag when the row is recycled.
            convertView = inflater.inflate(R.layout.list_item_rank_table_two, null);
            holder.content = (LinearLayout) convertView.findViewById(R.id.item_rank_two_content);
            holder.stockName = (TextView) convertView.findViewById(R.id.item_rank_stock_name);
            holder.stockCode = (TextView) convertView.findViewById(R.id.item_rank_stock_code);
            holder.forecastCount = (TextView) convertView.findViewById(R.id.item_rank_forecast_count);
            holder.forecastRate = (TextView) convertView.findViewById(R.id.item_rank_forecast_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Forecast forecast = items.get(position);
        holder.stockName.setText(forecast.summary);
        // Drops the first two characters of the symbol, so "XX123456" shows as "123456"; a symbol
        // shorter than two characters throws.
        holder.stockCode.setText(forecast.symbol.substring(2));
        holder.forecastCount.setText(forecast.frequency + "次");
        // successPro is a numeric string: "87.5" becomes "87.50%", with the decimal separator
        // taken from the default locale. A non-numeric value throws NumberFormatException.
        holder.forecastRate.setText(String.format("%.2f",  Float.parseFloat(forecast.successPro)) + "%");

        // Both branches set a colour because a recycled row still has the previous row's
        // background; even positions use black2 and odd ones black3.
        if (position % 2 == 0){
            holder.content.setBackgroundColor(ContextCompat.getColor(context, R.color.color_main_bg_black2));
        } else {
            holder.content.setBackgroundColor(ContextCompat.getColor(context, R.color.color_main_bg_black3));
        }

        return convertView;
    }

    /**
     * Holds the child views found at inflation, so rebinding a recycled row skips repeated
     * findViewById calls.
     */
    public class ViewHolder {
        public LinearLayout content;
        public TextView stockName;
        public TextView stockCode;
        public TextView forecastCount;
        public TextView forecastRate;
    }

}

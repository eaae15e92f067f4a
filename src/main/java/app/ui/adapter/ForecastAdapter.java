/*
 * Shows a list of stock forecasts, one row per Forecast: issue date, stock name and code,
 * predicted rate and price, a target price derived from them, cycle length and outcome. Rows are
 * recycled through a holder kept in the view tag. Binding a row also reads the item just before
 * it, so a date header appears only where the day changes, and the result depends on the list's
 * order. addForecasts and clearForecasts change the backing list and notify the list view.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.Forecast;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class ForecastAdapter extends BaseImageAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Forecast> forecasts = new ArrayList<>();

    public boolean expanded = false;
    public int sortMode = 1;
    public boolean visible = true;

    public ForecastAdapter(Context context){
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addForecasts(ArrayList<Forecast> forecasts){
        this.forecasts.addAll(forecasts);
        notifyDataSetChanged();
    }

    public void clearForecasts(){
        forecasts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return forecasts.size();
    }

    @Override
    public Object getItem(int position) {
        return forecasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ForecastHolder holder;
        // A new row is inflated only when nothing can be recycled, and its child views are cached
        // in the holder that is set as the tag.
        if (view == null){
            holder = new ForecastHolder();
            view = inflater.inflate(R.layout.list_item_user_forecast, null);
            holder.date = (TextView) view.findViewById(R.id.item_home_two_date);
            holder.stockName = (TextView) view.findViewById(R.id.item_home_two_stock_name);
            holder.stockCode = (TextView) view.findViewById(R.id.item_home_two_stock_code);
            holder.time = (TextView) view.findViewById(R.id.item_home_two_time);
            holder.range = (TextViewMedium) view.findViewById(R.id.item_home_two_range);
            holder.cycle = (TextView) view.findViewById(R.id.item_home_two_cycle);
            holder.forecastPrice = (TextViewMedium) view.findViewById(R.id.item_home_two_forecast_price);
            holder.targetPrice = (TextViewMedium) view.findViewById(R.id.item_home_two_target_price);
            holder.surplus = (TextView) view.findViewById(R.id.item_home_two_surplus);
            holder.status = (ImageView) view.findViewById(R.id.item_home_two_status);
            view.setTag(holder);
        }
        else holder = (ForecastHolder) view.getTag();

        Forecast forecast = forecasts.get(position);
        // Despite its name, next is the item one row above, or null for the first row. It is used
        // below to decide whether to show the date header.
        Forecast next = position == 0 ? null : forecasts.get(position-1);
        // created holds an epoch time as digits, and Long.valueOf throws on any other non-empty
        // text. When created is empty, both date labels are cleared so a recycled row shows no
        // stale date.
        if (!StringUtils.isEmpty(forecast.created)) {
            holder.date.setText(DateUtils.formatYearMonthDay(Long.valueOf(forecast.created)) + " 发布");
            holder.time.setText(DateUtils.formatMonthDay(Long.valueOf(forecast.created)) + "发布");
        } else {
            holder.date.setText("");
            holder.time.setText("");
        }
        holder.stockName.setText(forecast.summary);
        // The code label drops the first two characters of symbol, e.g. "ab600000" shows "600000",
        // so symbol needs at least two characters.
        holder.stockCode.setText(forecast.symbol.substring(2));
        // The rate is printed as a whole number, after a "+" unless negative, e.g. 5.4 -> "+5%".
        holder.range.setText((forecast.rate < 0 ? "" : "+") + String.format("%.0f", forecast.rate) + "%");
        holder.forecastPrice.setText(String.format("%.2f", forecast.price));
        // The target price is price raised by rate percent, e.g. price 10.00 and rate 5 give 10.00
        // × 1.05 = "10.50". It is always colored with MarketConfig.upColor, whatever the sign of
        // the rate.
        holder.targetPrice.setText(String.format("%.2f", forecast.price * (1 + forecast.rate / 100)));
        holder.targetPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        // The cycle label is the day count followed by the trading-day suffix. Rounding and
        // coloring look at different things: a rate of 0.3 prints "+0%" but takes the positive
        // color, and -0.3 prints "-0%" with downColor.
        holder.cycle.setText(forecast.days + "交易日");
        // A positive rate shares the target price's color, a negative rate uses
        // MarketConfig.downColor, and zero is white.
        if (forecast.rate > 0) holder.range.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        else if (forecast.rate < 0) holder.range.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        else holder.range.setTextColor(ContextCompat.getColor(context, R.color.color_white));

        // Status "1" marks an open forecast: the row shows the remaining days and hides the status
        // icon with INVISIBLE, which keeps the icon's space in the layout. Any other status counts
        // as finished; "0" shows the success icon and "2" the failure icon. status must not be
        // null.
        if (forecast.status.equals("1")) {
            holder.surplus.setText("剩余" + forecast.remainingDays + "天");
            holder.status.setImageResource(R.mipmap.ic_forecast_no_result);
            holder.status.setVisibility(View.INVISIBLE);
        } else {
            holder.surplus.setText("已完成");
            holder.status.setVisibility(View.VISIBLE);
            if (forecast.status.equals("0")) holder.status.setImageResource(R.mipmap.ic_forecast_success);
            else if (forecast.status.equals("2")) holder.status.setImageResource(R.mipmap.ic_forecast_fail);
        }
        // the date header is shown only on the first item of each day
        if (next != null && !StringUtils.isEmpty(forecast.created) && !StringUtils.isEmpty(next.created) && DateUtils.formatYearMonthDay(Long.valueOf(forecast.created)).equals(DateUtils.formatYearMonthDay(Long.valueOf(next.created)))) holder.date.setVisibility(View.GONE);
        else holder.date.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Holds one row's child views, found once at inflation and reused on each later bind of that
     * row.
     */
    public class ForecastHolder {

        public TextView date;

        public TextView stockName;
        public TextView stockCode;
        public TextView time;

        public TextViewMedium range;
        public TextView cycle;

        public TextViewMedium forecastPrice;
        public TextViewMedium targetPrice;

        public TextView surplus;
        public ImageView status;
    }
}

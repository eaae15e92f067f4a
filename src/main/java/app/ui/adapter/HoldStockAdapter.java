/*
 * Lists simulated stock holdings in an AdapterView, one row per Position. Callers change the rows
 * only through addHoldings and clearHoldings, which edit the shared holdings list and then call
 * notifyDataSetChanged so the list asks getCount and getView again. getView inflates a row once
 * and caches its eight TextViews in a HoldViewHolder stored as the view's tag. On each bind it
 * fills them from the Position at that index: market value, held and sellable share counts, buy
 * and current price, change percentage and gains.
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

import com.dorsalin.game.engine.ui.client.R;

import app.config.MarketConfig;
import app.model.rank.Position;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import java.util.ArrayList;

public class HoldStockAdapter extends BaseAdapter {
    /**
     * Kept for ContextCompat.getColor in getView; the inflater is built from it once in the
     * constructor, so no lookup is needed per bind.
     */
    public Context context;
    /**
     * Backing list shared by getCount, getItem and getView; the position an AdapterView passes is
     * an index into this list, and here only addHoldings and clearHoldings change it, each
     * followed by notifyDataSetChanged.
     */
    public ArrayList<Position> holdings = new ArrayList<>();
    public LayoutInflater        inflater;

    public HoldStockAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    //add items
    public void addHoldings(ArrayList<Position> holdings) {
        // Appends after the existing rows instead of replacing them, so a full refresh needs
        // clearHoldings first or rows repeat.
        this.holdings.addAll(holdings);
        this.notifyDataSetChanged();
    }

    //clear all
    public void clearHoldings() {
        this.holdings.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return holdings.size();
    }

    @Override
    public Object getItem(int arg0) {
        return holdings.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so row ids cannot tell holdings apart.
        return 0;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldViewHolder viewHolder;
        // A null convertView means no recycled row is available: inflate once and cache the views
        // in a holder set as the tag; a recycled row reuses its holder and skips findViewById.
        if (convertView == null) {
            viewHolder = new HoldViewHolder();
            convertView = inflater.inflate(R.layout.list_item_match_hold_stock, null);
            viewHolder.stockName = (TextView) convertView.findViewById(R.id.item_stock_name);
            viewHolder.market = (TextView) convertView.findViewById(R.id.item_simulation_market);
            viewHolder.buyNumber = (TextView) convertView.findViewById(R.id.item_simulation_buy_number);
            viewHolder.canSellNumber = (TextView) convertView.findViewById(R.id.item_simulation_can_sell_number);
            viewHolder.currentPrice = (TextView) convertView.findViewById(R.id.item_simulation_now);
            viewHolder.buyPrice = (TextView) convertView.findViewById(R.id.item_simulation_buy);
            viewHolder.changeRate = (TextView) convertView.findViewById(R.id.item_stock_range_all);
            viewHolder.profitRate = (TextView) convertView.findViewById(R.id.item_simulation_range_all);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HoldViewHolder) convertView.getTag();
        }

        Position h = holdings.get(position);
        viewHolder.stockName.setText(h.symbolName);
        // Market value is nominal times quality, passed to StringUtils.formatDecimal with 2
        // places; e.g. nominal 12.5 and quality 200 give 2500.
        viewHolder.market.setText(StringUtils.formatDecimal(h.nominal * h.quality,2));
        viewHolder.buyNumber.setText(h.quality + "");

        // 当天买入的股数不可卖出
        if (DateUtils.formatDate(h.buyLockDate).equals(DateUtils.formatDate(System.currentTimeMillis())) ) {
            // The two dates match only when their DateUtils.formatDate strings are equal; then
            // buyLockQuality is taken off, e.g. quality 500 with buyLockQuality 200 shows 300,
            // otherwise all 500.
            viewHolder.canSellNumber.setText(""+(h.quality - h.buyLockQuality));
        }else{
            viewHolder.canSellNumber.setText(""+h.quality);
        }

        viewHolder.buyPrice.setText(String.format("%.2f", h.price));
        viewHolder.currentPrice.setText(String.format("%.2f", h.nominal));

        // The branch follows the sign of gains, not nominal versus price; the change rate is
        // (nominal - price) * 100 / price, e.g. nominal 11 and price 10 give +10.00%, and gains is
        // shown with 0 decimal places.
        if (h.gains > 0) {
            viewHolder.changeRate.setText("+" + String.format("%.2f", (h.nominal - h.price)*100/h.price) + "%");
            viewHolder.profitRate.setText("+" + StringUtils.formatDecimal(h.gains,0));
        } else if(h.gains < 0){
            viewHolder.changeRate.setText(String.format("%.2f", (h.nominal - h.price)*100/h.price) + "%");
            viewHolder.profitRate.setText(""+StringUtils.formatDecimal(h.gains,0));
        } else {
            viewHolder.changeRate.setText("0.00%");
            viewHolder.profitRate.setText("0.00");
        }

        // Colour follows the sign of gains: MarketConfig.upColor above zero,
        // MarketConfig.downColor below, color_font_main at zero. All eight fields are set on
        // every bind because rows are recycled.
        if (h.gains > 0) {
            viewHolder.stockName.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.market.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.buyNumber.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.canSellNumber.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.buyPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.currentPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.changeRate.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
            viewHolder.profitRate.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        } else if(h.gains < 0) {
            viewHolder.stockName.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.market.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.buyNumber.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.canSellNumber.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.buyPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.currentPrice.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.changeRate.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
            viewHolder.profitRate.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        }else{
            viewHolder.stockName.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.market.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.buyNumber.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.canSellNumber.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.buyPrice.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.currentPrice.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.changeRate.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
            viewHolder.profitRate.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
        }

        return convertView;
    }

    //view holder
    public class HoldViewHolder {
        public TextView stockName;      //股票名称
        public TextView market;         //市值
        public TextView buyNumber;      //持股数
        public TextView canSellNumber;  //可卖出
        public TextView currentPrice;   //现价
        public TextView buyPrice;       //参考进价
        public TextView changeRate;     //涨跌幅
        public TextView profitRate;     //盈亏
    }
}

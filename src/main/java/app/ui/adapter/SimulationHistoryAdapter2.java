/*
 * Lists a simulated match's trade records, one row per TradeRecord, under day headers. addItems
 * appends and notifies. getView recycles rows through a HistoryViewHolder tag and fills name,
 * code, shares, amount and dates from the record at that index. It labels each row sell or buy by
 * its type and hides the day header when the previous row falls on the same day, so each run of
 * same-day rows shares one header.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

import app.config.MarketConfig;
import app.model.rank.TradeRecord;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import java.util.ArrayList;

/**
 * 模拟比赛-交易记录
 */
public class SimulationHistoryAdapter2 extends BaseAdapter {
    public ArrayList<TradeRecord> items = new ArrayList<>();
    public LayoutInflater        inflater;

    /**
     * constructor
     * @param context   host screen
     */
    public SimulationHistoryAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    //add items
    public void addItems(ArrayList<TradeRecord> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;
        if (convertView == null) {
            viewHolder          = new HistoryViewHolder();
            convertView         = inflater.inflate(R.layout.list_item_match_action_history, null);
            viewHolder.dateText = (TextView)convertView.findViewById(R.id.item_simulation_history_date);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.item_stock_name);
            viewHolder.codeText = (TextView)convertView.findViewById(R.id.item_stock_code);
            viewHolder.typeText = (TextView)convertView.findViewById(R.id.item_stock_type);
            viewHolder.moneyText = (TextView)convertView.findViewById(R.id.item_simulation_history_money);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.item_simulation_history_number);
            viewHolder.sellPriceText = (TextView)convertView.findViewById(R.id.item_simulation_history_price_sell);
            viewHolder.fullDateText = (TextView) convertView.findViewById(R.id.item_simulation_history_date2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }
        TradeRecord current = items.get(position);
        // The previous record, if any, decides whether this row's day header repeats; row 0 has
        // none, so it always shows its header.
        TradeRecord prev    = null;
        if (position != 0) {
            prev = items.get(position - 1);
        }

        // tradeTime is a numeric string parsed with Long.valueOf; a non-numeric value throws
        // NumberFormatException.
        viewHolder.dateText.setText(DateUtils.formatChineseYearMonthDay(Long.valueOf(current.tradeTime)));
        viewHolder.nameText.setText(current.symbolName);
        // Drops the first two characters, e.g. sh123456 shows 123456.
        viewHolder.codeText.setText(current.symbol.substring(2));
        viewHolder.numberText.setText(current.shares);
        // The absolute value is shown, so a buy and a sell of the same amount look alike; the
        // label and background tell them apart.
        viewHolder.moneyText.setText(StringUtils.formatDecimal(Math.abs(current.balance),2));
        viewHolder.fullDateText.setText(DateUtils.formatMonthDay(Long.valueOf(current.tradeTime)));

        // type 1 is a sell that shows price on the down background; 0 is a buy that shows buyPrice
        // on the up background.
        if (current.type.equals("1")) {
            viewHolder.typeText.setText("卖出");
            viewHolder.typeText.setBackgroundResource(MarketConfig.downBackground);
            viewHolder.sellPriceText.setText(String.format("%.2f", current.price));
        } else if(current.type.equals("0")){
            viewHolder.typeText.setText("买入");
            viewHolder.typeText.setBackgroundResource(MarketConfig.upBackground);
            viewHolder.sellPriceText.setText(String.format("%.2f", current.buyPrice));
        }

        // 同一天的记录只显示一次日期
        if (prev != null && DateUtils.formatChineseYearMonthDay(Long.valueOf(current.tradeTime)).equals(DateUtils.formatChineseYearMonthDay(Long.valueOf(prev.tradeTime)))) {
            // Equality is on the formatted year-month-day text, e.g. trades at 09:30 and 14:00 on
            // one day compare equal, so the later row hides its header; VISIBLE is set in the
            // other case because recycled rows may arrive hidden.
            viewHolder.dateText.setVisibility(View.GONE);
        } else {
            viewHolder.dateText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    //view holder
    public class HistoryViewHolder {
        public TextView dateText;
        public TextView nameText;
        public TextView codeText;
        public TextView typeText;
        public TextView moneyText;
        public TextView numberText;
        public TextView sellPriceText;
        public TextView fullDateText;
    }
}

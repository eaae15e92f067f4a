/*
 * Lists trade records with name, code, side, amount, share count, price and time, and groups rows
 * under a date header. Callers append or empty the shared records list, and each change triggers a
 * redraw. getView compares each record's formatted day with the previous record's day and shows
 * the date header only on the first row of each day. The grouping therefore depends on records
 * being ordered so that trades from the same day sit next to each other.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.config.MarketConfig;
import app.model.rank.TradeRecord;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

/**
 * 交易历史
 */
public class SimulationHistoryAdapter extends BaseAdapter {
    /**
     * 历史列表
     */
    public ArrayList<TradeRecord> records = new ArrayList<TradeRecord>();

    /**
     * LayoutInflater
     */
    public LayoutInflater inflater;

    public boolean showEmpty = false;

    public int pageSize = 1;

    public boolean loadEnabled = true;

    /**
     * 构造方法
     * 
     * @param context Context
     */
    public SimulationHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 添加数据
     * 
     * @param ya 数据
     */
    public void addRecords(ArrayList<TradeRecord> ya) {
        records.addAll(ya);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder;
        // 如果Item无缓存
        if (convertView == null) {
            holder = new HistoryHolder();

            // Item布局
            convertView = inflater.inflate(R.layout.list_item_simulation_history, null);

            holder.dateText = (TextView) convertView.findViewById(R.id.item_simulation_history_date);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_stock_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.item_stock_code);
            holder.typeText = (TextView) convertView.findViewById(R.id.item_stock_type);
            holder.moneyText = (TextView) convertView.findViewById(R.id.item_simulation_history_money);
            holder.numberText = (TextView) convertView.findViewById(R.id.item_simulation_history_number);
            holder.sellPriceText = (TextView) convertView.findViewById(R.id.item_simulation_history_price_sell);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_simulation_history_date2);

            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        TradeRecord record = records.get(position);

        // Stays null for the first row, which always gets a date header.
        TradeRecord preRecord = null;

        if (position != 0) {
            preRecord = records.get(position - 1);
        }

        // created is a numeric string; Long.valueOf throws NumberFormatException if it is not a
        // number.
        holder.dateText.setText(DateUtils.formatChineseYearMonthDay(Long.valueOf(record.created)));

        holder.nameText.setText(record.symbolName);

        // The first two characters of symbol are dropped before display, and a symbol shorter than
        // two characters makes substring throw.
        holder.codeText.setText(record.symbol.substring(2));

        // Shares and balance may be signed, so absolute values are shown and the side is conveyed
        // by the type badge instead.
        holder.numberText.setText(Math.abs(Integer.valueOf(record.shares)) + "");

        holder.moneyText.setText(StringUtils.formatDecimal(Math.abs(record.balance), 2));

        holder.timeText.setText(DateUtils.formatMonthDay(Long.valueOf(record.created)));

        // 状态背景
        if (record.type.equals("0")) {
            holder.typeText.setText("卖出");
            holder.typeText.setBackgroundResource(MarketConfig.downBackground);

            holder.sellPriceText.setText(String.format("%.2f", record.price));
        } else if (record.type.equals("1")) {
            holder.typeText.setText("买入");
            holder.typeText.setBackgroundResource(MarketConfig.upBackground);

            holder.sellPriceText.setText(String.format("%.2f", record.buyPrice));
        }

        // The day strings are compared, not the raw timestamps, so two trades at different times
        // on the same day share one header. For example, two trades on the same day followed by
        // one on the next day show a header on rows 0 and 2 only.
        if (preRecord == null
                || !DateUtils.formatChineseYearMonthDay(Long.valueOf(record.created)).equals(
                        DateUtils.formatChineseYearMonthDay(Long.valueOf(preRecord.created)))) {
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 描述：历史视图类
     */
    public class HistoryHolder {
        public TextView dateText;

        public TextView nameText;

        public TextView codeText;

        public TextView typeText;

        public TextView moneyText;

        public TextView numberText;

        public TextView sellPriceText;

        public TextView timeText;
    }
}

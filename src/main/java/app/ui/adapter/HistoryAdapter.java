/*
 * Shows a numbered list of GameRecord entries, each with a name, a trimmed symbol, a formatted
 * start date and a signed, coloured profit rate. addItems appends and clearItems empties, and each
 * notifies the list. getView reuses rows through a ViewHolder kept in the view's tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.GameRecord;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseImageAdapter {

    public LayoutInflater inflater;
    public ArrayList<GameRecord> items = new ArrayList<GameRecord>();
    /**
     * Kept so getView can resolve colour resources.
     */
    public Context context;

    public HistoryAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addItems(ArrayList<GameRecord> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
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
        public TextView no, stockName, date;
        public TextViewMedium profitRate;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_game_history, null);
            vh.no = (TextView) convertView.findViewById(R.id.item_game_history_no);
            vh.stockName = (TextView) convertView.findViewById(R.id.item_game_history_stock_name);
            vh.date = (TextView) convertView.findViewById(R.id.item_game_history_stock_date);
            vh.profitRate = (TextViewMedium) convertView.findViewById(R.id.item_game_history_profit_rate);
            convertView.setTag(vh);
        } else vh = (ViewHolder) convertView.getTag();

        GameRecord gameRecord = items.get(position);
        // Row numbers are one-based and zero-padded to two digits: position 0 shows "01", position
        // 11 shows "12".
        vh.no.setText("" + String.format("%02d", position + 1));
        // The first two characters of symbol are dropped, e.g. "XY600000" shows "600000";
        // substring throws if symbol has fewer than two characters.
        vh.stockName.setText(gameRecord.unusedText + "（" + gameRecord.symbol.substring(2) + "）");
        // start is parsed as a long before formatting, so it must hold a plain integer; otherwise
        // Long.valueOf throws NumberFormatException.
        vh.date.setText("行情时段：" + DateUtils.formatDate(Long.valueOf(gameRecord.start)));
        // Positive rates get an explicit "+" and the up colour. Negative rates get no added prefix
        // and use the down colour. A rate of exactly zero shows a fixed "0.00%" in white without
        // calling formatDecimal.
        if (gameRecord.profitRate > 0) {
            vh.profitRate.setText("+" + StringUtils.formatDecimal(gameRecord.profitRate, 2) + "%");
            vh.profitRate.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
        } else if (gameRecord.profitRate < 0) {
            vh.profitRate.setText(StringUtils.formatDecimal(gameRecord.profitRate, 2) + "%");
            vh.profitRate.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
        } else {
            vh.profitRate.setText("0.00%");
            vh.profitRate.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        }
        return convertView;
    }

}

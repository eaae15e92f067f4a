/*
 * Lists TradeRecord entries as a trade history in which a date header appears only on the first
 * row of each calendar day. getView compares each record's formatted day with the previous
 * record's, so same-day records must be adjacent in the list for grouping to work. The market
 * string, fixed at construction, picks the layout: "CN" shows the name, a two-decimal price and
 * the symbol minus two characters. Any other market shows a truncated name in the code field, a
 * three-decimal price and the symbol minus three characters. addRecords and clear change the list
 * and redraw.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.config.MarketConfig;
import app.model.rank.TradeRecord;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

public class RobotHistoryAdapter extends BaseAdapter {
	public ArrayList<TradeRecord> records = new ArrayList<TradeRecord>();
	public LayoutInflater inflater;
	public boolean checked = false;
	public int pageIndex = 1;
	public boolean enabled = true;

	/**
	 * Compared with "CN" on every bind, so a null market throws in getView.
	 */
	public String market;
	
	public RobotHistoryAdapter(Context context, String market) {
		inflater = LayoutInflater.from(context);
		this.market = market;
	}

	public void addRecords(ArrayList<TradeRecord> data) {
		records.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Like addRecords, this calls notifyDataSetChanged. The old rows leave the screen at once.
	 */
	public void clear() {
		records.clear();
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "DefaultLocale", "SetTextI18n" })
	@Override
	public View getView(int pos, View itemView, ViewGroup parent) {
		RobotHistoryHolder holder;

		if (itemView == null) {
			holder = new RobotHistoryHolder();
			itemView = inflater.inflate(R.layout.list_item_robot_history, null);

			holder.dateText = (TextView) itemView.findViewById(R.id.item_simulation_history_date);
			holder.nameText = (TextView) itemView.findViewById(R.id.item_stock_name);
			holder.codeText = (TextViewMedium) itemView.findViewById(R.id.item_stock_code);
			holder.typeText = (TextView) itemView.findViewById(R.id.item_stock_type);
			holder.moneyText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_money);
			holder.numberText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_number);
			holder.sellPriceText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_price_sell);
			holder.secondDateText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_date2);
			
			TextViewMedium secondMoneyText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_price_buy);
			TextViewMedium rangeText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_range);
			
			itemView.setTag(holder);
		} else {
			holder = (RobotHistoryHolder) itemView.getTag();
		}

		TradeRecord trade = records.get(pos);
		TradeRecord trade1 = null;
		// The previous record is needed only for the day comparison. Row 0 has none, so trade1
		// stays null.
		if(pos != 0){
			trade1 = records.get(pos - 1);
		}
		
		String lastPrice = "";
		if(market.equals("CN")){
			holder.nameText.setText(trade.symbolName);
			
			lastPrice = String.format("%.2f", trade.price);
			holder.codeText.setText(trade.symbol.substring(2));
		}else {
			// Names longer than 20 characters are cut: a 25-character name shows its first 20
			// followed by "...".
			if(trade.symbolName.length() > 20){
				holder.codeText.setText(trade.symbolName.substring(0, 20) + "...");
			}else {
				holder.codeText.setText(trade.symbolName);
			}
			
			
			double price = trade.price;
			// Pads to three decimals: 1.5 becomes "1.500" and 0.25 becomes "0.250".
			DecimalFormat df = new DecimalFormat("0.000");
			lastPrice = df.format(price);
			
			holder.nameText.setText(trade.symbol.substring(3));
		}

		holder.moneyText.setText(StringUtils.formatDecimal(trade.balance, 2));
		holder.numberText.setText(trade.shares);
		holder.sellPriceText.setText(lastPrice);
		// created is a numeric string parsed with Long.valueOf. A non-numeric value throws
		// NumberFormatException.
		holder.secondDateText.setText(DateUtils.formatMonthDay(Long.valueOf(trade.created)));
		
		
		String dateStr = DateUtils.formatChineseYearMonthDay(Long.valueOf(trade.created));
		holder.dateText.setText(dateStr);
		
		// Only "0" and "1" set the label. Any other type leaves the text and background a recycled
		// row had before.
		if (trade.type.equals("0")) {	// sell
			holder.typeText.setText("卖出");
			holder.typeText.setBackgroundResource(MarketConfig.downBackground);
		} else if (trade.type.equals("1")) {	// buy
			holder.typeText.setText("买入");
			holder.typeText.setBackgroundResource(MarketConfig.upBackground);
		}
		
		// the date header is shown only on the first row of each day
		if(trade1 != null){
			// Days are compared as formatted strings, so two timestamps on the same formatted day
			// count as one group.
			String timeStr = DateUtils.formatChineseYearMonthDay(Long.valueOf(trade.created));
			String timeStr1 = DateUtils.formatChineseYearMonthDay(Long.valueOf(trade1.created));
			
			if(timeStr.equals(timeStr1)){
				holder.dateText.setVisibility(View.GONE);
			}else {
				holder.dateText.setVisibility(View.VISIBLE);
			}
		}else {
			// The first row always shows its header. Every path sets visibility because a recycled
			// row may come back GONE.
			holder.dateText.setVisibility(View.VISIBLE);
		}
		
		
		return itemView;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int pos) {
		return records.get(pos);
	}
	
	@Override
	public long getItemId(int pos) {
		// Every position reports id 0, so rows are told apart by position only.
		return 0;
	}
	
	/**
	 * Caches the eight views that getView fills for each inflated row.
	 */
	private class RobotHistoryHolder {
		TextView dateText;
		TextView nameText;
		TextViewMedium codeText;
		TextView typeText;
		TextViewMedium moneyText;
		TextViewMedium numberText;
		TextViewMedium sellPriceText;
		TextViewMedium secondDateText;
	}

}

/*
 * Lists closed TradeRecord trades with buy price, sell price, amount, shares, profit and profit
 * rate, grouping rows under a date header shown only on the first row of each day. The day
 * comparison looks at the previous record only, so same-day records must be adjacent. The market
 * string picks the number format and prefix length: "CN" uses two decimals and drops two symbol
 * characters, and other markets use three decimals and drop three. The sign of the profit picks
 * one color for the rate, profit and sell price fields. addRecords appends and clear empties, and
 * each one redraws.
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

import android.support.v4.content.ContextCompat;
import app.config.MarketConfig;
import app.model.rank.TradeRecord;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;

public class RobotHistoryDetailsAdapter extends BaseAdapter {
	public ArrayList<TradeRecord> records = new ArrayList<TradeRecord>();
	public LayoutInflater inflater;
	public Context context;
	/**
	 * With no initializer this starts false, unlike the same field in the plain history adapter.
	 */
	public boolean checked;
	public int pageIndex = 1;
	/**
	 * Also starts false by default.
	 */
	public boolean enabled;

	/**
	 * Read on every bind, so it must be non-null before the first getView.
	 */
	public String market;
	
	public RobotHistoryDetailsAdapter(Context context, String market) {
		this.context = context;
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
		RobotHistoryDetailsHolder holder;

		if (itemView == null) {
			holder = new RobotHistoryDetailsHolder();
			itemView = inflater.inflate(R.layout.list_item_robot_history_details, null);

			holder.dateText = (TextView) itemView.findViewById(R.id.item_simulation_history_date);
			holder.nameText = (TextView) itemView.findViewById(R.id.item_stock_name);
			holder.codeText = (TextViewMedium) itemView.findViewById(R.id.item_stock_code);
			holder.rangeText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_range);
			holder.profitText = (TextView) itemView.findViewById(R.id.item_simulation_history_profit);
			holder.sellPriceText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_price_sell);
			holder.moneyText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_money);
			holder.buyPriceText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_price_buy);
			holder.numberText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_number);
			holder.secondDateText = (TextViewMedium) itemView.findViewById(R.id.item_simulation_history_date2);
			
			itemView.setTag(holder);
		} else {
			holder = (RobotHistoryDetailsHolder) itemView.getTag();
		}

		TradeRecord trade = records.get(pos);
		TradeRecord trade1 = null;
		if(pos != 0){
			trade1 = records.get(pos - 1);
		}
		
		holder.nameText.setText(trade.symbolName);
		
		String buyPrice = "";
		String lastPrice = "";
		// Both prices share one format, so in each market the buy and sell columns show the same
		// number of decimals.
		if(market.equals("CN")){
			buyPrice = String.format("%.2f", trade.buyPrice);
			lastPrice = String.format("%.2f", trade.price);
			holder.codeText.setText(trade.symbol.substring(2));
		}else {
			// Three decimals: a buy price of 2.5 shows as "2.500".
			double price = trade.buyPrice;
			DecimalFormat df = new DecimalFormat("0.000");
			buyPrice = df.format(price);
			
			double price2 = trade.price;
			DecimalFormat df2 = new DecimalFormat("0.000");
			lastPrice = df2.format(price2);
			
			holder.codeText.setText(trade.symbol.substring(3));
		}

		holder.sellPriceText.setText(lastPrice);
		holder.moneyText.setText(StringUtils.formatDecimal(trade.balance, 2));
		holder.buyPriceText.setText(buyPrice);
		holder.numberText.setText(trade.shares);
		// The short date comes from tradeTime, while the day header and grouping use created.
		holder.secondDateText.setText(DateUtils.formatMonthDay(Long.valueOf(trade.tradeTime)));
		
		final String dateStr = DateUtils.formatChineseYearMonthDay(Long.valueOf(trade.created));
		holder.dateText.setText(dateStr);
		
		// p: profit amount, r: profit rate in percent
		float p = (trade.price - trade.buyPrice) * Float.parseFloat(trade.shares);
		float r = (trade.price - trade.buyPrice) / trade.buyPrice * 100;
		
		// Only a positive profit gets a leading "+". A negative one carries its own minus from
		// formatting.
		if(p > 0){
			holder.profitText.setText("+" + StringUtils.formatDecimal(p, 2));
		}else {
			holder.profitText.setText(""+ StringUtils.formatDecimal(p, 2));
		}
		
		// The rate's sign prefix is keyed on p, not r. With positive shares the two share a sign,
		// so the output matches.
		if(p > 0){
			holder.rangeText.setText(("+" + String.format("%.2f", r)) + "%");
		}else {
			holder.rangeText.setText((String.format("%.2f", r)) + "%");
		}
		
		// Three fields follow the profit sign. The buy price keeps its layout color, and zero
		// profit uses color_white.
		if(p > 0){
			holder.rangeText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.profitText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.sellPriceText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		} else if(p < 0){
			holder.rangeText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.profitText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.sellPriceText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		} else {
			holder.rangeText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
			holder.profitText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
			holder.sellPriceText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
		}
		
		// the date header is shown only on the first row of each day
		if(trade1 != null){
			// Days are compared as formatted strings of created, the same value shown in the
			// header.
			String timeStr = DateUtils.formatChineseYearMonthDay(Long.valueOf(trade.created));
			String timeStr1 = DateUtils.formatChineseYearMonthDay(Long.valueOf(trade1.created));
			
			if(timeStr.equals(timeStr1)){
				holder.dateText.setVisibility(View.GONE);
			}else {
				holder.dateText.setVisibility(View.VISIBLE);
			}
		}else {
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
	 * Caches the ten views that getView fills for each inflated row.
	 */
	private class RobotHistoryDetailsHolder {
		TextView dateText;
		TextView nameText;
		TextViewMedium codeText;
		TextView profitText;
		TextViewMedium moneyText;
		TextViewMedium rangeText;
		TextViewMedium sellPriceText;
		TextViewMedium buyPriceText;
		TextViewMedium numberText;
		TextViewMedium secondDateText;
	}

}

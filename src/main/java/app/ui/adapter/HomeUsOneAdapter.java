/*
 * Fills a list with one row per stock quote, showing the name, the code, the current price over
 * the buy price, and the percentage change between the two. The caller fills `items` through
 * addItems, and the list then pulls rows through getCount, getItem and getView. Rows are recycled
 * through a view holder stored in each row's tag. Each bind also writes the computed change back
 * into the quote as `earning`.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.MarketConfig;
import app.model.rank.StockQuote;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeUsOneAdapter extends BaseAdapter {
	/**
	 * Shared model list: getView writes `earning` back into these same StockQuote objects, and
	 * addItems only appends.
	 */
	public ArrayList<StockQuote> items = new ArrayList<StockQuote>();
	public Context context;
	public LayoutInflater inflater;
	public int listType;
	/**
	 * When true, every row shows its real name; when false and listType is 1, rows from the fourth
	 * on are masked.
	 */
	public boolean showAllRows;

	public HomeUsOneAdapter(Context context,int type,boolean showAllRows) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listType=type;
		this.showAllRows=showAllRows;
	}

	/**
	 * Appends rather than replaces, so calling this twice with the same list shows each quote
	 * twice.
	 */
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
		// Every row reports id 0, so callers cannot tell rows apart by id; use the position
		// instead.
		return 0;
	}

	@SuppressLint({"InflateParams", "DefaultLocale", "SetTextI18n"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeUsOneViewHolder viewHolder;
		// Views are only looked up when a row is first inflated; recycled rows reuse the holder
		// kept in the tag.
		if (convertView == null) {
			viewHolder = new HomeUsOneViewHolder();
			convertView = inflater.inflate(R.layout.list_item_home_us_one, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_home_one_stock_name);
			viewHolder.codeLayout = (LinearLayout) convertView.findViewById(R.id.stock_code_layout);
			viewHolder.codeText = (TextViewRegular) convertView.findViewById(R.id.item_home_one_stock_code);
			viewHolder.priceText = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price_1);
			viewHolder.prevPriceText = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price);
			viewHolder.rangeText = (TextViewMedium) convertView.findViewById(R.id.item_home_one_range);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HomeUsOneViewHolder) convertView.getTag();
		}

		StockQuote item = items.get(position);
		if (showAllRows){
			viewHolder.nameText.setText(item.stockName);
		}else {
			// Positions 0 to 2 show the real name; from position 3 on, the name becomes a fixed
			// label and the code layout is hidden. The else branch makes the code layout visible
			// again, because a recycled row may have been hidden.
			if (listType == 1 && position > 2) {
				viewHolder.nameText.setText("VIP服务");
				viewHolder.codeLayout.setVisibility(View.GONE);
			} else {
				viewHolder.nameText.setText(item.stockName);
				viewHolder.codeLayout.setVisibility(View.VISIBLE);
			}
		}

		// Drops the first three characters of the symbol, so the symbol must have at least three
		// characters or substring throws.
		viewHolder.codeText.setText(item.symbol.substring(3));
		// The "0.000" pattern always prints three decimals, for example 12.5 becomes "12.500".
		viewHolder.priceText.setText("" + new DecimalFormat("0.000").format(item.nominal));
		viewHolder.prevPriceText.setText("/" + new DecimalFormat("0.000").format(item.buyPrice));
		// Percentage gain over buyPrice, recomputed on each bind. For example, nominal 10.5 and
		// buyPrice 10 give (0.5*100)/10 = 5.
		item.earning = ((item.nominal-item.buyPrice)*100)/item.buyPrice;
		// "%+.2f" forces a sign, so 5 shows as "+5.00%" and -3.456 as "-3.46%". The decimal
		// separator follows the device's default locale.
		viewHolder.rangeText.setText(String.format("%+.2f",item.earning) + "%");
		// The background is the up background whatever the sign of the change; only the price text
		// colour varies below.
		viewHolder.rangeText.setBackgroundResource(MarketConfig.upBackground);

		// Price colour follows the change from prvClose. Above uses MarketConfig.upColor,
		// below uses MarketConfig.downColor, and equal is white.
		if ((item.nominal - item.prvClose) > 0f) {
			viewHolder.priceText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		} else if ((item.nominal - item.prvClose) < 0f) {
			viewHolder.priceText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		} else {
			viewHolder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
		}
		return convertView;

	}

	public class HomeUsOneViewHolder {
		public TextView nameText;
		public LinearLayout codeLayout;
		public TextViewRegular codeText;
		public TextViewMedium priceText;
		public TextViewMedium prevPriceText;
		public TextViewMedium rangeText;
	}
}

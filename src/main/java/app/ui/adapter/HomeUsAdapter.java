/*
 * Binds StockQuote records to list rows and reuses recycled rows through a ViewHolder kept in the
 * row's tag. addItems appends to items and redraws, and getView reads items by position. Each row
 * shows a name, a shortened symbol, a three-decimal price colored by its move from the previous
 * close, and a signed percentage. mode and showName together decide whether rows past the third
 * hide their name and code behind a fixed label.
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
import app.config.MarketConfig;
import app.model.rank.StockQuote;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeUsAdapter extends BaseAdapter {

	public ArrayList<StockQuote> items = new ArrayList<>();
	public LayoutInflater inflater;
	public Context context;
	public int mode;
	public boolean showName;

	public HomeUsAdapter(Context context, int mode, boolean showName) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mode = mode;
		this.showName = showName;
	}

	public void addItems(ArrayList<StockQuote> data) {
		items.addAll(data);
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

	@SuppressLint({ "InflateParams", "DefaultLocale", "SetTextI18n" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_home_us_four, null);
			
			holder.nameView = (TextView) convertView.findViewById(R.id.item_home_one_stock_name);
			holder.codeLayout = (LinearLayout) convertView.findViewById(R.id.stock_code_layout);
			holder.codeView = (TextViewRegular) convertView.findViewById(R.id.item_home_one_stock_code);
			holder.priceView = (TextViewMedium) convertView.findViewById(R.id.item_home_one_price_1);
			holder.rangeView = (TextViewMedium) convertView.findViewById(R.id.item_home_one_range);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		StockQuote stockQuote = items.get(position);

		// With showName false and mode 1, positions 3 and above replace the name with a fixed
		// label and hide the code block with GONE. Earlier positions and other modes show the name
		// and restore VISIBLE, which matters when a recycled row had been hidden. With showName
		// true the code block's visibility is left as it is.
		if (showName) {
			holder.nameView.setText(stockQuote.stockName);
		} else {
			if (this.mode == 1 && position > 2) {
				holder.nameView.setText("VIP服务");
				holder.codeLayout.setVisibility(View.GONE);
			} else {
				holder.nameView.setText(stockQuote.stockName);
				holder.codeLayout.setVisibility(View.VISIBLE);
			}

		}

		// Drops the first three characters of symbol, so a symbol shorter than three characters
		// throws StringIndexOutOfBoundsException.
		holder.codeView.setText(stockQuote.symbol.substring(3));
		holder.priceView.setText("" + new DecimalFormat("0.000").format(stockQuote.nominal));
		// "%+.2f" always prints a sign, so earning 1.234 gives "+1.23%" and -0.5 gives "-0.50%".
		// The background stays upBackground whatever the sign.
		holder.rangeView.setText(String.format("%+.2f", stockQuote.earning) + "%");
		holder.rangeView.setBackgroundResource(MarketConfig.upBackground);

        // The price color follows nominal minus prvClose, not earning. Example: nominal 10.5 and
        // prvClose 10.0 give 0.5 and the rising color, MarketConfig.upColor.
        float deltaPrice = stockQuote.nominal - stockQuote.prvClose;
		
		if (deltaPrice > 0) { // 涨
			holder.priceView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		} else if (deltaPrice < 0) { // 跌
			holder.priceView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		} else { // 平
			holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
		}

		return convertView;
	}
	
	public class ViewHolder {
		public TextView nameView;
		public LinearLayout codeLayout;
		public TextViewRegular codeView;
		public TextViewMedium priceView;
		public TextViewMedium rangeView;
	}

}

/*
 * Shows a ranked list of StockQuote items: a rank with a badge, the name, the tag or a fallback
 * label, the nominal price over the buy price, and the percent gain against the buy price.
 * addItems appends and clear empties the list, and each one triggers a redraw. getView reuses
 * inflated rows through a holder kept in the view tag. While binding it also computes earning and
 * stores it on the item.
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
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import app.config.MarketConfig;
import app.model.rank.StockQuote;
import app.toolkit.StringUtils;

public class HomeOneAdapter extends BaseAdapter {

	public ArrayList<StockQuote> items = new ArrayList<StockQuote>();
	public LayoutInflater inflater;
	public Context context;
	
	public HomeOneAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	
	/**
	 * Appends in the given order. Rank follows list position, so the caller supplies items already
	 * sorted.
	 */
	public void addItems(ArrayList<StockQuote> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list before a fresh load, so ranks restart at 1 when items are added again.
	 */
	public void clear(){
		items.clear();
		notifyDataSetChanged();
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

	@SuppressLint({ "InflateParams", "DefaultLocale", "SetTextI18n" })
	@Override
	public View getView(int pos, View itemView, ViewGroup parent) {
		HomeOneHolder holder;
		if (itemView == null) {
			holder = new HomeOneHolder();
			itemView = inflater.inflate(R.layout.list_item_home_one, null);
			
			holder.rankText = (TextViewMedium) itemView.findViewById(R.id.item_home_one_rank);
			holder.nameText = (TextView) itemView.findViewById(R.id.item_home_one_stock_name);
			holder.codeText = (TextViewRegular) itemView.findViewById(R.id.item_home_one_stock_code);
			holder.price1Text = (TextViewMedium) itemView.findViewById(R.id.item_home_one_price_1);
			holder.priceText = (TextViewMedium) itemView.findViewById(R.id.item_home_one_price);
			holder.rangeText = (TextViewMedium) itemView.findViewById(R.id.item_home_one_range);
			
			itemView.setTag(holder);
		} else {
			holder = (HomeOneHolder) itemView.getTag();
		}
		
		// Only the first three positions get a badge; lower rows show their number without one.
		if(pos == 0){
			holder.rankText.setBackgroundResource(R.drawable.shape_home_one_first);
			holder.rankText.setText("1");
		} else if(pos == 1){
			holder.rankText.setBackgroundResource(R.drawable.shape_home_one_second);
			holder.rankText.setText("2");
		} else if(pos == 2){
			holder.rankText.setBackgroundResource(R.drawable.shape_home_one_third);
			holder.rankText.setText("3");
		} else {
			// Resource 0 removes a badge that a recycled row may still carry from a top-three
			// position.
			holder.rankText.setBackgroundResource(0);
			holder.rankText.setText(String.valueOf(pos + 1));
		}
		
		StockQuote item = items.get(pos);
		
		holder.nameText.setText(item.stockName);
		
		// An empty tag falls back to the fixed label "其他".
		holder.codeText.setText(StringUtils.isEmpty(item.tag) ? "其他" : item.tag);
		
		holder.price1Text.setText(String.format("%.2f", item.nominal));
		holder.priceText.setText(" / " + String.format("%.2f", item.buyPrice));
		
		// Only the nominal price is colored, by its move against the previous close. The other
		// price fields keep their layout colors.
		float diff = item.nominal - item.prvClose;
		if(diff > 0){
			holder.price1Text.setTextColor(ContextCompat.getColor(this.context, MarketConfig.upColor));
		} else if(diff < 0){
			holder.price1Text.setTextColor(ContextCompat.getColor(this.context, MarketConfig.downColor));
		} else {
			holder.price1Text.setTextColor(ContextCompat.getColor(this.context, R.color.color_white));
		}
		
		// Earning is a percent of the buy price: nominal 12.00 and buy price 10.00 give 20.0,
		// shown as "+20.00%". It is written back onto the StockQuote, so the item keeps the last
		// value bound.
		item.earning = (item.nominal - item.buyPrice) * 100 / item.buyPrice;
		if(item.earning > 0){
			holder.rangeText.setText(("+" + String.format("%.2f", item.earning)) + "%");
		}else {
			holder.rangeText.setText(("" + String.format("%.2f", item.earning)) + "%");
		}
		// The range background is set to upBackground on every row, whatever the sign of earning.
		holder.rangeText.setBackgroundResource(MarketConfig.upBackground);
		
		return itemView;
	}

	/**
	 * Caches the six views of an inflated row. The rank, code and price views are the custom font
	 * TextView subclasses found in the layout.
	 */
	private class HomeOneHolder {
		TextViewMedium rankText;
		TextView nameText;
		TextViewRegular codeText;
		TextViewMedium price1Text;
		TextViewMedium priceText;
		TextViewMedium rangeText;
	}

}

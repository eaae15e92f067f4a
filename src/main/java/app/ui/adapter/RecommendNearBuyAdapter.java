/*
 * Renders a list of recommended stock quotes, one row per quote, showing name, tag, current price,
 * buy price and percent gain since the buy price. getView fills rows from items and recycles row
 * views through ViewHolder tags. addItems appends rows, and updateQuotes overwrites prices from a
 * real-time map keyed by symbol; both notify the list so getView redraws. computeEarning is shared
 * by getView and updateQuotes and writes the gain back onto the quote itself.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.StockQuote;
import app.toolkit.StringUtils;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendNearBuyAdapter extends BaseImageAdapter {
	public Context context;
	/**
	 * mode and unlocked together decide whether getView hides names, which happens only when mode
	 * is 1 and unlocked is false.
	 */
	public int mode ;
	public boolean unlocked;
	public RecommendNearBuyAdapter(Context context, int mode, boolean unlocked) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.unlocked = unlocked;
	}
	public ArrayList<StockQuote> items = new ArrayList<StockQuote>();
	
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
		return 0 ;
	}
	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled convertView skips
	 * the findViewById lookups.
	 */
	public class ViewHolder{
		public TextView stockName;
		public TextView stockCode;
		public TextView price;
		public TextView buyPrice;
		public TextView range;
		public LinearLayout rangeLayout;
	}
	@SuppressLint({ "InflateParams", "DefaultLocale", "SetTextI18n" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_recommend_near_buy, null);
			holder.stockName = (TextView)view.findViewById(R.id.item_recommend_stock_name);
			holder.stockCode = (TextView)view.findViewById(R.id.item_recommend_stock_code);
			holder.price = (TextView)view.findViewById(R.id.item_recommend_stock_price);
			holder.buyPrice = (TextView)view.findViewById(R.id.item_recommend_stock_buy_price);
			holder.range = (TextView)view.findViewById(R.id.item_recommend_stock_range);
			holder.rangeLayout = (LinearLayout)view.findViewById(R.id.item_recommend_range_layout);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		StockQuote stockQuote = items.get(position);
		
		// Names show on every row unless mode is 1 and the list is locked; then positions 0, 1 and
		// 2 show a name and position 3 onward shows a fixed placeholder.
		if(unlocked || mode != 1 || position <= 2) {
			holder.stockName.setText(stockQuote.stockName); 
		}else{
			holder.stockName.setText("VIP服务"); 
		}
		
		holder.stockCode.setText(StringUtils.isEmpty(stockQuote.tag) ? "其他" : stockQuote.tag);
		holder.price.setText("" +String.format("%.2f",stockQuote.nominal));
		holder.buyPrice.setText("" + String.format("%.2f",stockQuote.buyPrice));
		computeEarning(stockQuote);
		holder.range.setText((stockQuote.earning < 0 ? "" : "+")+String.format("%.2f",stockQuote.earning)+"%");
		
		//系统通用状态颜色
		holder.rangeLayout.setBackgroundResource(MarketConfig.upBackground);
		
		//按现价相对昨收的涨跌设置价格颜色
		if(stockQuote.nominal - stockQuote.prvClose > 0){
			// Price colour compares the current price with the previous close: above uses upColor,
			// below uses downColor, and equal uses white.
			holder.price.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		}else if(stockQuote.nominal - stockQuote.prvClose < 0){
			holder.price.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		}else{
			holder.price.setTextColor(ContextCompat.getColor(context, R.color.color_white));
		}
		return view;
	}
	/**
	 * Appends rather than replaces, so repeated calls accumulate rows.
	 */
	public void addItems(ArrayList<StockQuote> newStocks) {
		this.items.addAll(newStocks);
		this.notifyDataSetChanged();
	}
	@SuppressWarnings("ConstantConditions")
	public void updateQuotes(HashMap<String, app.chart.data.StockQuote> realTimes) {
		// Quotes without an entry in realTimes keep their old price, date and gain.
		for(StockQuote stockQuote : items){
			if(realTimes.containsKey(stockQuote.symbol)){
				app.chart.data.StockQuote realTime = realTimes.get(stockQuote.symbol);
				stockQuote.nominal = realTime.close;
				stockQuote.date = realTime.time;
				computeEarning(stockQuote);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Gain is (nominal - buyPrice) * 100 / buyPrice. For example, nominal 11.00 and buyPrice 10.00
	 * give 10.0, shown by getView as "+10.00%". A nominal below 0.00001 counts as no price, so the
	 * gain is forced to 0.
	 */
	private static void computeEarning(StockQuote stockQuote) {
		float earning = stockQuote.nominal - stockQuote.buyPrice;
		if(stockQuote.nominal < 0.00001f){
			earning = 0.0f;
		}
		stockQuote.earning = earning * 100 / stockQuote.buyPrice;
	}
}

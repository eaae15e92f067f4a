/*
 * Binds Holding records to list rows whose wide columns scroll sideways inside a MyHScrollView.
 * The constructor takes a header view holding its own MyHScrollView. Each newly inflated row
 * registers a ScrollSyncListener on that header scroller, so scrolling the header moves every
 * created row to the same offset. getView fills prices, share count, market value, buy date and
 * time, and total and daily change, coloring them by the sign of totalGains and todayGains. market
 * chooses between two decimals with a shortened symbol and three decimals with the full symbol.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import app.config.MarketConfig;
import app.model.rank.Holding;
import app.toolkit.DateUtils;
import app.toolkit.StringUtils;
import com.norvoto.app.view.MyHScrollView;
import com.dorsalin.game.engine.ui.client.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SimulationAdapter extends BaseAdapter {
	public ArrayList<Holding> items = new ArrayList<>();
	public LayoutInflater inflater;
	public String market;

	/**
	 * header must contain a MyHScrollView with id horizontalScrollView1. getView looks it up for
	 * each new row and would throw NullPointerException if it were absent.
	 */
	public RelativeLayout header;
	public Context context;
	
	/**
	 * getView compares market with "CN" on every call, so market must not be null.
	 */
	public SimulationAdapter(Context context, RelativeLayout header, String market) {
		this.context = context;
		this.header = header;
		this.inflater = LayoutInflater.from(context);
		this.market = market;
	}
	
	public void addItems(ArrayList<Holding> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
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
			convertView = inflater.inflate(R.layout.list_item_user_simulation, null);
			
			holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_stock_name);
			holder.codeView = (TextView) convertView.findViewById(R.id.item_stock_code);
			holder.buyPriceView = (TextView) convertView.findViewById(R.id.item_simulation_buy);
			holder.nowPriceView = (TextView) convertView.findViewById(R.id.item_simulation_now);
			holder.marketView = (TextView) convertView.findViewById(R.id.item_simulation_market);
			holder.buyNumberView = (TextView) convertView.findViewById(R.id.item_simulation_buy_number);
			holder.stockRangeAllView = (TextView) convertView.findViewById(R.id.item_stock_range_all);
			holder.simRangeAllView = (TextView) convertView.findViewById(R.id.item_simulation_range_all);
			holder.simRangeNowView = (TextView) convertView.findViewById(R.id.item_simulation_range_now);
			holder.stockRangeNowView = (TextView) convertView.findViewById(R.id.item_stock_range_now);
			holder.buyDateView = (TextView) convertView.findViewById(R.id.item_simulation_buy_date);
			holder.buyTimeView = (TextView) convertView.findViewById(R.id.item_simulation_buy_time);
			
			// keep the row's scroll position in step with the header
			MyHScrollView headSrcrollView = (MyHScrollView) header.findViewById(R.id.horizontalScrollView1);
			// The listener is added only when a row is inflated, never on reuse. The header
			// therefore holds one listener per row view created, each forwarding to that row's own
			// scroller.
			headSrcrollView.addScrollListener(new ScrollSyncListener(holder.scrollView));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Holding holding = items.get(position);
		holder.nameView.setText(holding.name);
		
		String buyPriceStr,
				nowPriceStr;
        // Example: price 12.5 shows "12.50" in market "CN" and "12.500" elsewhere. "CN" also drops
        // the first two characters of symbol.
        if (market.equals("CN")) {
            buyPriceStr = String.format("%.2f", holding.price);
            nowPriceStr = String.format("%.2f", holding.nominal);

            holder.codeView.setText(holding.symbol.substring(2));
        } else {
            buyPriceStr = new DecimalFormat("0.000").format(holding.price);
            nowPriceStr = new DecimalFormat("0.000").format(holding.nominal);

            holder.codeView.setText(holding.symbol);
        }

		holder.buyPriceView.setText(buyPriceStr);
		holder.nowPriceView.setText(nowPriceStr);
		holder.buyNumberView.setText(holding.shares + "");
		holder.marketView.setText(StringUtils.formatDecimal(holding.marketValue, 2));
		// created is text parsed to a long twice, once for the month-day view and once for the
		// hour-minute view. Non-numeric text throws NumberFormatException.
		holder.buyDateView.setText(DateUtils.formatMonthDay(Long.valueOf(holding.created)));
		holder.buyTimeView.setText(DateUtils.formatHourMinute(Long.valueOf(holding.created)));
		
		// The percentage is (nominal - price) * 100 / price, so price 10 and nominal 11 give
		// "+10.00%". The sign prefix follows totalGains rather than that price difference, and the
		// loss branch adds no prefix because "%.2f" already prints the minus. A zero totalGains
		// shows the fixed "0.00%" and "0.00" whatever the prices.
		if (holding.totalGains > 0) { //盈利
			holder.stockRangeAllView.setText("+" + String.format("%.2f", (holding.nominal - holding.price) * 100 / holding.price) + "%");
			holder.simRangeAllView.setText("+" + StringUtils.formatDecimal(holding.totalGains, 2));
		} else if (holding.totalGains < 0) { //亏
			holder.stockRangeAllView.setText("" + String.format("%.2f", (holding.nominal - holding.price) * 100 / holding.price) + "%");
			holder.simRangeAllView.setText("" + StringUtils.formatDecimal(holding.totalGains, 2));
		} else {
			holder.stockRangeAllView.setText("0.00%");
			holder.simRangeAllView.setText("0.00");
		}
		
		// All eight views share one color chosen by the sign of totalGains. Loss uses
		// MarketConfig.downColor, gain uses MarketConfig.upColor, and zero uses
		// color_font_main.
		if (holding.totalGains < 0) {
			holder.nameView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.codeView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.buyPriceView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.nowPriceView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.buyNumberView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.marketView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.stockRangeAllView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.simRangeAllView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		} else if (holding.totalGains > 0) {
			holder.nameView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.codeView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.buyPriceView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.nowPriceView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.buyNumberView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.marketView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.stockRangeAllView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.simRangeAllView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		} else {
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.codeView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.buyPriceView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.nowPriceView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.buyNumberView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.marketView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.stockRangeAllView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.simRangeAllView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
		}
		
		// The daily percentage divides todayGains by marketValue minus todayGains, the value
		// before today's change: marketValue 1100 and todayGains 100 give 100 * 100 / 1000 =
		// "+10.00%". Only a positive gain gets "+". Zero and losses use the formatter's own
		// output, so -50 on marketValue 950 gives -50 * 100 / 1000 = "-5.00%".
		if (holding.todayGains > 0) {
			holder.stockRangeNowView.setText("+" + String.format("%.2f", holding.todayGains * 100 / (holding.marketValue - holding.todayGains)) + "%");
			holder.simRangeNowView.setText("+" + StringUtils.formatDecimal(holding.todayGains, 2));
		} else {
			holder.stockRangeNowView.setText(String.format("%.2f", holding.todayGains * 100 / (holding.marketValue - holding.todayGains)) + "%");
			holder.simRangeNowView.setText(StringUtils.formatDecimal(holding.todayGains, 2));
		}
		
		// todayGains colors the daily views on their own, so a row can show a total gain in
		// upColor next to a daily loss in downColor.
		if (holding.todayGains > 0) {
			holder.stockRangeNowView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.simRangeNowView.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
		} else if (holding.todayGains < 0) {
			holder.stockRangeNowView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.simRangeNowView.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
		} else {
			holder.stockRangeNowView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
			holder.simRangeNowView.setTextColor(ContextCompat.getColor(context, R.color.color_font_main));
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's thirteen child views, including the row scroller that the header's listener
	 * drives.
	 */
	public class ViewHolder {
		public TextView nameView;
		public TextView codeView;
		public TextView buyPriceView;
		public TextView nowPriceView;
		public TextView marketView;
		public TextView buyNumberView;
		public TextView stockRangeAllView;
		public TextView simRangeAllView;
		public TextView simRangeNowView;
		public TextView stockRangeNowView;
		public MyHScrollView scrollView;
		public TextView buyDateView;
		public TextView buyTimeView;
	}
	
	/**
	 * Copies one scroller's movement onto another. When the scroller it is registered on reports a
	 * new offset, onScrolled moves the stored row scroller to the same left and top with
	 * smoothScrollTo, which animates rather than jumps.
	 */
	public class ScrollSyncListener extends MyHScrollView.ScrollListener {
		public MyHScrollView scrollView;
		public ScrollSyncListener(MyHScrollView scrollView) {
			this.scrollView = scrollView;
		}
		
		@Override
		public void onScrolled(int l, int t, int oldl, int oldt) {
			scrollView.smoothScrollTo(l, t);
		}
	}
	
}

/*
 * Shows a list of RateProduct rows, each with name, current price, percentage change and a status
 * badge. Callers feed rows through addStocks and clearStocks, and both notify observers so the
 * list calls getView again. getView reads the shared stocks list by position and fills a recycled
 * row through its ViewHolder. The showStatus flag, fixed at construction, chooses between the
 * recommendation badge and a locked VIP badge for every row, and MarketConfig decides the colours
 * and badge backgrounds.
 */
package app.ui.adapter;

import static android.support.v4.content.ContextCompat.getColor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.MarketConfig;
import app.model.rank.RateProduct;
import com.norvoto.app.view.TextViewMedium;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import android.support.v4.content.ContextCompat;

public class IndustryStockAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Set once in the constructor; true shows the recommendation hint in each row, false shows the
	 * locked VIP badge instead.
	 */
	public boolean showStatus;
	public ArrayList<RateProduct> stocks = new ArrayList<RateProduct>();

	public IndustryStockAdapter(Context context, boolean showStatus) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.showStatus = showStatus;
	}

	/**
	 * Appends rather than replaces, so callers can add batches; call clearStocks first to reload
	 * from scratch. Notifies observers so the list redraws.
	 */
	public void addStocks(ArrayList<RateProduct> stocks) {
		this.stocks.addAll(stocks);
		notifyDataSetChanged();
	}

	public void clearStocks() {
		this.stocks.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	@SuppressLint({ "InflateParams", "SetTextI18n", "DefaultLocale" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available: inflate one, look up its child
		// views once and keep them in the tag so later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_industry_stock, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_industry_stock_name);
			holder.nowPrice = (TextViewMedium) convertView
					.findViewById(R.id.item_industry_stock_now_price);
			holder.profitRate = (TextViewMedium) convertView
					.findViewById(R.id.item_industry_stock_profit_rate);
			holder.statusLayout = (LinearLayout) convertView
					.findViewById(R.id.item_industry_stock_status_layout);
			holder.lockIcon = (ImageView) convertView
					.findViewById(R.id.item_industry_stock_lock);
			holder.hint = (TextView) convertView
					.findViewById(R.id.item_industry_stock_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RateProduct stock = stocks.get(position);
		holder.name.setText(stock.name);
		// Two decimals in the default locale, e.g. 12.3 becomes "12.30".
		holder.nowPrice
				.setText(String.format("%.2f", stock.unusedCost));
		// Text colour follows the sign: positive uses MarketConfig.upColor, negative uses
		// MarketConfig.downColor, and exactly zero uses white. A small positive gain such as
		// 0.001 still gets "+" and shows "+0.00%".
		if (stock.unusedGain > 0) {
			holder.profitRate.setText("+"
					+ String.format("%.2f", stock.unusedGain) + "%");
			holder.nowPrice.setTextColor(getColor(context, MarketConfig.upColor));
			holder.profitRate.setTextColor(getColor(context, MarketConfig.upColor));
		} else if (stock.unusedGain < 0) {
			// The minus sign comes from the number itself, e.g. -1.5 gives "-1.50%".
			holder.profitRate.setText(String.format("%.2f", stock.unusedGain)
					+ "%");
			holder.nowPrice.setTextColor(getColor(context, MarketConfig.downColor));
			holder.profitRate.setTextColor(getColor(context, MarketConfig.downColor));
		} else {
			holder.profitRate.setText("0.00%");
			holder.nowPrice.setTextColor(getColor(context,
					R.color.color_white));
			holder.profitRate.setTextColor(getColor(context,
					R.color.color_white));
		}
		if (showStatus) {
			// Rows are recycled, so the lock icon is hidden explicitly here in case the view last
			// showed a locked row.
			holder.lockIcon.setVisibility(View.GONE);
			// A non-zero days value picks the hold pair (持币 when rate is positive, otherwise 持股);
			// zero days picks the trade pair (卖出 when rate is positive, otherwise 买入). Example:
			// days 0 with rate 0 gives 推荐买入.
			if (stock.days!=0) {
				if (stock.rate > 0) {
					holder.hint.setText("推荐持币");
					// When MarketConfig.marketType is "US", the background for each hint is swapped:
					// hold-stock for 持币, buy for 卖出, and the reverse for the other two.
					if (MarketConfig.marketType.equals("US")) {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_hold_stock);
					} else {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_hold_money);
					}
				} else {
					holder.hint.setText("推荐持股");
					if (MarketConfig.marketType.equals("US")) {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_hold_money);
					} else {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_hold_stock);
					}
				}
			} else {
				if (stock.rate > 0) {
					holder.hint.setText("推荐卖出");
					if (MarketConfig.marketType.equals("US")) {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_buy);
					} else {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_sell);
					}
				} else {
					holder.hint.setText("推荐买入");
					if (MarketConfig.marketType.equals("US")) {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_sell);
					} else {
						holder.statusLayout
								.setBackgroundResource(R.drawable.shape_bg_status_buy);
					}
				}
			}
			// Reset to white because the locked branch sets violet on the same recycled TextView.
			holder.hint.setTextColor(getColor(context, R.color.color_white));
		} else {
			// Locked rows keep the price and change text but replace the recommendation with a
			// neutral background and a violet VIP label.
			holder.lockIcon.setVisibility(View.VISIBLE);
			holder.hint.setText("VIP展示");
			holder.hint.setTextColor(getColor(context, R.color.color_choose_violet));
			holder.statusLayout
					.setBackgroundResource(R.drawable.shape_bg_status_normal);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextViewMedium nowPrice;
		public TextViewMedium profitRate;
		public LinearLayout statusLayout;
		public ImageView lockIcon;
		public TextView hint;
	}

}

/*
 * Binds a growing list of Lot records to list rows that show a 1-based row number, the entry and
 * exit prices to two decimals, and the percent change from entry to exit. addRecords appends and
 * asks the list to redraw. getView inflates a row only when none is recycled and keeps its
 * TextViews in a holder stored as the view tag, so later binds skip the lookups. The sign of the
 * change picks one color for all three price fields.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import app.config.MarketConfig;
import app.trade.account.Lot;

public class GameRecordAdapter extends BaseAdapter {

	public ArrayList<Lot> records = new ArrayList<Lot>();
	public LayoutInflater inflater;
	public Context context;

	public GameRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	
	/**
	 * Appends without removing or de-duplicating, so repeated calls with the same data list those
	 * lots twice.
	 */
	public void addRecords(ArrayList<Lot> data) {
		records.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every position reports id 0, so rows are told apart by position only.
		return 0;
	}

	@SuppressLint({ "InflateParams", "SetTextI18n", "DefaultLocale" })
	@Override
	public View getView(int pos, View itemView, ViewGroup parent) {
		GameRecordHolder holder;
		// A null itemView means nothing was recycled: inflate and cache the lookups. Otherwise the
		// tag holds the holder made when that view was first inflated.
		if (itemView == null) {
			holder = new GameRecordHolder();
			
			itemView = inflater.inflate(R.layout.list_item_game_record, null);
			holder.noText = (TextView) itemView.findViewById(R.id.item_game_record_no);
			
			holder.buyPriceText = (TextView) itemView.findViewById(R.id.item_game_record_buy_price);
			holder.sellPriceText = (TextView) itemView.findViewById(R.id.item_game_record_sell_price);
			holder.profitRateText = (TextView) itemView.findViewById(R.id.item_game_record_profit_rate);
			
			itemView.setTag(holder);
		} else {
			holder = (GameRecordHolder) itemView.getTag();
		}
		
		Lot record = records.get(pos);
		
		holder.noText.setText((pos + 1) + "");
		
		holder.buyPriceText.setText(String.format("%.2f", record.entryPrice));
		holder.sellPriceText.setText(String.format("%.2f", record.exitPrice));
		
		// The rate is a fraction of the entry price: entry 10.00 and exit 11.00 give 0.1, shown as
		// "+10.00%".
		float rate = (record.exitPrice - record.entryPrice) / record.entryPrice;
		
		// Each branch sets all three colors and the rate text, because a recycled row still
		// carries the values of the lot it showed before.
		if(rate > 0) {
			holder.buyPriceText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.sellPriceText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.profitRateText.setTextColor(ContextCompat.getColor(context, MarketConfig.upColor));
			holder.profitRateText.setText(("+" + String.format("%.2f", rate * 100)) + "%");
		}else if(rate < 0){
			holder.buyPriceText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.sellPriceText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.profitRateText.setTextColor(ContextCompat.getColor(context, MarketConfig.downColor));
			holder.profitRateText.setText((String.format("%.2f", rate * 100)) + "%");
		}else {
			holder.buyPriceText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
			holder.sellPriceText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
			holder.profitRateText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
			holder.profitRateText.setText("0.00%");
		}
		
		return itemView;
	}

	
	/**
	 * Holds the four TextViews found once per inflated row so that rebinding is only setText and
	 * setTextColor calls.
	 */
	private class GameRecordHolder {
		TextView noText;
		TextView buyPriceText;
		TextView sellPriceText;
		TextView profitRateText;
	}
	
}

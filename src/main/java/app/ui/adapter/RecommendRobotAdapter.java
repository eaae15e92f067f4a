/*
 * Binds TradeOrder records to list rows that show a code, a symbol, a date, and a buy or sell
 * label with a reason line for sells. Rows are inflated with the inflater inherited from
 * BaseImageAdapter and reused through a ViewHolder kept in the row's tag. market is fixed at
 * construction and decides whether the symbol is shortened.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.BaseImageAdapter;
import app.config.MarketConfig;
import app.model.rank.TradeOrder;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class RecommendRobotAdapter extends BaseImageAdapter {
	public ArrayList<TradeOrder> items = new ArrayList<>();
    public String market;

	public RecommendRobotAdapter(Context context, String market) {
		super(context);

		this.market = market;
	}
	
	public void addItems(ArrayList<TradeOrder> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties items only. The list redraws the next time notifyDataSetChanged runs, for example
	 * from addItems.
	 */
	public void clear() {
		items.clear();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row is inflated. Otherwise the holder saved in its tag
		// is reused.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_recommend_robot_bs, null);
			
			holder.stockNameView = (TextView) convertView.findViewById(R.id.item_recommend_stock_name);
			holder.stockCodeView = (TextView) convertView.findViewById(R.id.item_recommend_stock_code);
			holder.stockPriceView = (TextView) convertView.findViewById(R.id.item_recommend_stock_price);
			holder.statusView = (TextView) convertView.findViewById(R.id.item_recommend_stock_status);
			holder.reasonView = (TextView) convertView.findViewById(R.id.item_recommend_stock_reason);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		TradeOrder tradeOrder = items.get(position);
		holder.stockNameView.setText(tradeOrder.code);
		// For market "CN" the first two characters of symbol are dropped, and any other market
		// shows the symbol whole. equals is called on market, so market must not be null.
		if (market.equals("CN")) {
            holder.stockCodeView.setText(tradeOrder.symbol.substring(2));
        } else {
            holder.stockCodeView.setText(tradeOrder.symbol);
        }

		holder.stockPriceView.setText(tradeOrder.date);
		
		// type 0 is a sell. It shows the reason line, with text chosen by state 0 to 3, and uses
		// the MarketConfig.downBackground background.
		if (tradeOrder.type == 0) { // 卖出
			holder.statusView.setText("智能卖出");
			holder.statusView.setBackgroundResource(MarketConfig.downBackground);
			holder.reasonView.setVisibility(View.VISIBLE);
			if (tradeOrder.state == 0) { // 市场指数智能清仓信号
				holder.reasonView.setText("原因: 市场指数智能清仓信号");
			} else if (tradeOrder.state == 1) { // 止损卖出
				holder.reasonView.setText("原因: 止损卖出");
			} else if (tradeOrder.state == 2) { // 止盈卖出
				holder.reasonView.setText("原因: 止盈卖出");
			} else if (tradeOrder.state == 3) { // 智能卖出信号
				holder.reasonView.setText("原因: 智能卖出信号");
			}
		} else if (tradeOrder.type == 1) { // 买入
			holder.statusView.setText("智能买入");
			holder.statusView.setBackgroundResource(MarketConfig.upBackground);
			holder.reasonView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the five child views that are found once per inflated row.
	 */
	public class ViewHolder {
		public TextView stockNameView;
		public TextView stockCodeView;
		public TextView stockPriceView;
		public TextView statusView;
		public TextView reasonView;
	}

}

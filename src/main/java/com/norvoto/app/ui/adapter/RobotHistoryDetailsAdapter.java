/*
 * Shows a list of RobotHistoryElement records as completed trades. Each row shows the buy and sell
 * prices, the profit on the traded quantity and that profit as a percentage of the buy price. Data
 * enters through addItems and clear, both followed by notifyDataSetChanged. getView reuses rows
 * through a ViewHolder tag, fills them from the element at that position, and checks the element
 * before it to decide whether the day header shows. marketType, fixed at construction, chooses how
 * the code is trimmed and how prices are formatted. The public isLoading, nowPage and hasNext
 * fields carry paging state for callers and are not used here.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RobotHistoryElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RobotHistoryDetailsAdapter extends BaseAdapter{


	private final LayoutInflater inflater;
	private final Context mContext;
	private final ArrayList<RobotHistoryElement> dataArr = new ArrayList<>();
	private final String marketType;

	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;

	public RobotHistoryDetailsAdapter(Context context,  String marketType) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.marketType = marketType;
	}

	/**
	 * Appends to the held rows rather than replacing them.
	 */
	public void addItems(ArrayList<RobotHistoryElement> arry) {
		dataArr.addAll(arry);
		notifyDataSetChanged();
	}

	/**
	 * Like addItems, this calls notifyDataSetChanged. The old rows leave the screen at once.
	 */
	public void clear() {
		dataArr.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int i) {
		return dataArr.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View rowView;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.list_item_robot_history_details, null);

			holder.itemDate = (TextView) rowView.findViewById(R.id.item_simulation_history_date);
			holder.itemName = (TextView) rowView.findViewById(R.id.item_stock_name);
			holder.itemCode = (TextViewMedium) rowView.findViewById(R.id.item_stock_code);
			holder.itemRange = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_range);
			holder.itemProfit = (TextView) rowView.findViewById(R.id.item_simulation_history_profit);
			holder.itemNowPrice = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_price_sell);
			holder.itemMoney = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_money);
			holder.itemBuyPrice = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_price_buy);
			holder.itemNumber = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_number);
			holder.itemNowDate = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_date2);
			rowView.setTag(holder);
		} else {
			rowView = view;
			holder = (ViewHolder) rowView.getTag();
		}
		RobotHistoryElement elt = dataArr.get(i);
		RobotHistoryElement elt2 = null;
		if (i != 0) {
			elt2 = dataArr.get(i - 1);
		}
		// Unlike RobotHistoryAdapter, the name always goes to itemName whatever the market.
		holder.itemName.setText(elt.mHistoryStockName);
		// For "CN" the code loses its first two characters and both prices take two decimals;
		// other markets drop three characters and format both prices through judgePrice.
		if(marketType.equals("CN")){
			String buyPrice = String.format("%.2f", elt.mHistoryBuyPrice);
			String sellPrice = String.format("%.2f", elt.mHistorySellPrice);
			holder.itemCode.setText((elt.mHistoryStockCode.substring(2)));
			holder.itemBuyPrice.setText(buyPrice);
			holder.itemNowPrice.setText(sellPrice);
		}else{
			holder.itemCode.setText(elt.mHistoryStockCode.substring(3));
			judgePrice(holder.itemBuyPrice,elt.mHistoryBuyPrice);
			judgePrice(holder.itemNowPrice,elt.mHistorySellPrice);
		}
		holder.itemMoney.setText(StringTools.moneyFormat(elt.mHistoryTradeBalance,2));
		holder.itemNumber.setText(elt.mHistoryTradeNumber);
		// The time line shows the buy date, while the day header below uses the trade date; both
		// strings must parse as a long or NumberFormatException is thrown.
		holder.itemNowDate.setText(DateUtil.getDateTimeInMillis(Long.parseLong(elt.mHistoryBuyDate)));

		String day = DateUtil.getYearMonthDay(Long.parseLong(elt.mHistoryTradeDate));
		holder.itemDate.setText(day);

		// mHistoryTradeNumber is parsed as a float for the profit but shown unparsed above.
		// Example: buy 10.00, sell 11.00 and number "200" give a profit of (11.00 - 10.00) * 200 =
		// 200 and a profitRange of 1.00 / 10.00 * 100 = 10. These are shown with a "+" prefix, the
		// range as "+10.00%".
		float profit = (elt.mHistorySellPrice - elt.mHistoryBuyPrice) * Float.parseFloat(elt.mHistoryTradeNumber);
		float profitRange = (elt.mHistorySellPrice - elt.mHistoryBuyPrice) / elt.mHistoryBuyPrice * 100;
		// The branch is chosen by profit, not by profitRange. With a trade number of 0 the profit
		// is 0, so the white branch runs even when the prices differ. Each branch recolours the
		// percentage, the profit and the sell price together, so a recycled row loses its old
		// colours.
		if(profit > 0){
			holder.itemProfit.setText("+"+StringTools.moneyFormat(profit,2));
			holder.itemRange.setText("+"+String.format("%.2f",profitRange)+"%");
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			holder.itemProfit.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
			holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_RED));
		}else if(profit < 0){ //green
			holder.itemProfit.setText(""+StringTools.moneyFormat(profit,2));
			// No prefix is needed here, since String.format keeps the minus sign of a negative
			// profitRange.
			holder.itemRange.setText(String.format("%.2f", profitRange) + "%");
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			holder.itemProfit.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
			holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,CommuConst.COLOR_GREEN));
		}else{//white
			holder.itemProfit.setText(""+StringTools.moneyFormat(profit,2));
			holder.itemRange.setText(String.format("%.2f", profitRange) + "%");
			holder.itemRange.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
			holder.itemProfit.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
			holder.itemNowPrice.setTextColor(ContextCompat.getColor(mContext,R.color.color_white));
		}

		// Position 0 always shows its header. Later rows hide it when their trade date gives the
		// same getYearMonthDay string as the row before. Both outcomes are set explicitly so that
		// a reused view is reset.
		if (elt2 != null) {
			if(DateUtil.getYearMonthDay(Long.parseLong(elt.mHistoryTradeDate)).equals(DateUtil.getYearMonthDay(Long.parseLong(elt2.mHistoryTradeDate)))){
				holder.itemDate.setVisibility(View.GONE);
			}else{
				holder.itemDate.setVisibility(View.VISIBLE);
			}
		} else {
			holder.itemDate.setVisibility(View.VISIBLE);
		}
		return rowView;
	}

	/**
	 * Uses the same rule as RobotHistoryAdapter: two decimals from 1 upward and three below, so
	 * 0.05 shows as "0.050".
	 */
	private void judgePrice(TextView tv,Float price){
		if(price >= 1){
			DecimalFormat df = new DecimalFormat("0.00");
			tv.setText(""+df.format(price));
		}else{
			DecimalFormat df = new DecimalFormat("0.000");
			tv.setText(""+df.format(price));
		}
	}

	/*** 用过处理重复利用 **/
	private static class ViewHolder {

		TextView itemDate;
		TextView itemName;
		TextViewMedium itemCode;

		TextViewMedium itemRange;
		TextView itemProfit;

		TextViewMedium itemMoney;
		TextViewMedium itemNumber;

		TextViewMedium itemNowPrice;
		TextViewMedium itemNowDate;
		TextViewMedium itemBuyPrice;
	}
}

/*
 * Shows a list of RobotHistoryElement trade records, one row per trade, grouped under day headers.
 * Rows come in through addItems and go out through clear, and each call is followed by
 * notifyDataSetChanged. getView builds a row once, keeps its views in a ViewHolder tag, and fills
 * them from the element at that position. It compares that element with the one just before it to
 * decide whether the day header shows. The marketType given at construction picks how the name,
 * code and price text are laid out: "CN" gets one layout and any other value the other. The public
 * isLoading, nowPage and hasNext fields are never read or written here and hold paging state for
 * callers.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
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

public class RobotHistoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;
	private final ArrayList<RobotHistoryElement> dataArr = new ArrayList<>();

	private final Context mContext;
	private final String marketType;


	public RobotHistoryAdapter(Context context, String marketType) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.marketType = marketType;
	}

	public void addItems(ArrayList<RobotHistoryElement> arry) {
		dataArr.addAll(arry);
		notifyDataSetChanged();
	}

	/**
	 * Like addItems, this calls notifyDataSetChanged, so the list empties at once.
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
		ViewHolder holder ;
		if (view == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.list_item_robot_history, null);

			holder.itemDate = (TextView) rowView.findViewById(R.id.item_simulation_history_date);
			holder.itemName = (TextView) rowView.findViewById(R.id.item_stock_name);
			holder.itemCode = (TextViewMedium) rowView.findViewById(R.id.item_stock_code);
			holder.itemType = (TextView) rowView.findViewById(R.id.item_stock_type);
			holder.itemMoney = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_money);
			holder.itemNumber = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_number);
			holder.itemNowPrice = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_price_sell);
			holder.itemNowDate = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_date2);
			holder.itemBuyPrice = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_price_buy);
			holder.itemRange = (TextViewMedium) rowView.findViewById(R.id.item_simulation_history_range);

			rowView.setTag(holder);
		} else {
			rowView = view;
			holder = (ViewHolder) rowView.getTag();
		}
		// The previous element is only needed to decide whether the day header shows; position 0
		// has none, so its header always shows.
		RobotHistoryElement elt = dataArr.get(i);
		RobotHistoryElement elt2 = null;
		if (i != 0) {
			elt2 = dataArr.get(i - 1);
		}
		// For "CN" the name goes to itemName, the code minus its first two characters goes to
		// itemCode, and the sell price is fixed to two decimals.
		if(marketType.equals("CN")){
			holder.itemName.setText(elt.mHistoryStockName);
			String sellPrice = String.format("%.2f", elt.mHistorySellPrice);
			holder.itemCode.setText((elt.mHistoryStockCode).substring(2));
			holder.itemNowPrice.setText(sellPrice);
		}else{
			// Other markets swap the two fields. The name goes to itemCode, cut to its first 20
			// characters plus "..." when longer, so a 25-character name shows 20 characters and
			// the ellipsis. The code minus its first three characters goes to itemName.
			if(elt.mHistoryStockName.length() > 20){
				holder.itemCode.setText(elt.mHistoryStockName.substring(0,20)+"...");;
			} else{
				holder.itemCode.setText(elt.mHistoryStockName);
			}
			holder.itemName.setText(elt.mHistoryStockCode.substring(3));
			judgePrice(holder.itemNowPrice,elt.mHistorySellPrice);
		}
		holder.itemMoney.setText(StringTools.moneyFormat(elt.mHistoryTradeBalance,2));
		holder.itemNumber.setText(elt.mHistoryTradeNumber);
		// mHistoryTradeDate must be a numeric string, or Long.parseLong throws
		// NumberFormatException; the same value is parsed again below for the day header.
		holder.itemNowDate.setText(DateUtil.getDateTimeInMillis(Long.parseLong(elt.mHistoryTradeDate)));

		String day = DateUtil.getYearMonthDay(Long.parseLong(elt.mHistoryTradeDate));
		holder.itemDate.setText(day);

		// Only "0" and "1" set the type label and background: "0" takes string str_app_33 with the
		// green drawable, and "1" takes str_app_32 with the red one.
		if (elt.mHistoryTradeType.equals("0")) {
			holder.itemType.setText(mContext.getResources().getString(R.string.str_app_33));
			holder.itemType.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
		} else if (elt.mHistoryTradeType.equals("1")) {
			holder.itemType.setText(mContext.getResources().getString(R.string.str_app_32));
			holder.itemType.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
		}

		// Visibility is set in every branch because rows are recycled. A header hidden for one
		// position must show again when the view is reused for a row that starts a new day. The
		// header hides when both trade dates give the same getYearMonthDay string.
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
	 * Prices of 1 or more show two decimals and smaller prices show three, so 3.14159 becomes
	 * "3.14" and 0.8567 becomes "0.857". The Float is unboxed for the comparison, so a null price
	 * throws NullPointerException.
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

		TextViewMedium itemMoney;
		TextViewMedium itemNumber;

		TextViewMedium itemNowPrice;
		TextViewMedium itemNowDate;
		TextViewMedium itemBuyPrice;

		TextViewMedium itemRange;

		TextView itemType;
	}
}

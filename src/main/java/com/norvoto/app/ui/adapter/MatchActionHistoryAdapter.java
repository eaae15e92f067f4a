/*
 * Binds a list of trade-history records to list rows, one row per record. Each row shows the date,
 * stock name and code, quantity, the trade amount, a timestamp, and a buy or sell label with its
 * price. `addItem` appends a batch and `clear` empties the list, and both call
 * `notifyDataSetChanged` so the list redraws. `getView` reuses rows through a `ViewHolder` kept in
 * each row's tag. It also compares each record with the one before it, so a date header appears
 * only on the first record of each run of consecutive same-day records.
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

import java.util.ArrayList;

public class MatchActionHistoryAdapter extends BaseAdapter {
	
	private ArrayList<RobotHistoryElement> dataArr;
	private LayoutInflater inflater;
	
	public boolean isLoading=false;
	public int nowPage=1;
	public boolean hasNext=true;
	
	public MatchActionHistoryAdapter(Context con){
		dataArr=new ArrayList<RobotHistoryElement>();
		inflater=LayoutInflater.from(con);
	}
	
	/**
	 * Appends after the existing records and keeps their order. Positions already shown stay
	 * valid, and so do their date-header decisions.
	 */
	public void addItem(ArrayList<RobotHistoryElement> arrs){
		dataArr.addAll(arrs);
		notifyDataSetChanged();
	}
	
	public void clear(){
		dataArr.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so nothing can use item ids to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		ViewHolder mViewHolder = null;
		// A null `convertView` means a fresh row: it is inflated and its eight `TextView` lookups
		// run once. A recycled row gets its holder back from the tag instead.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view=inflater.inflate(R.layout.list_item_match_action_history, null);
			mViewHolder.itemDate=(TextView)view.findViewById(R.id.item_simulation_history_date);
			mViewHolder.itemName=(TextView)view.findViewById(R.id.item_stock_name);
			mViewHolder.itemCode=(TextView)view.findViewById(R.id.item_stock_code);
			mViewHolder.itemType=(TextView)view.findViewById(R.id.item_stock_type);
			mViewHolder.itemMoney=(TextView)view.findViewById(R.id.item_simulation_history_money);
			mViewHolder.itemNumber=(TextView)view.findViewById(R.id.item_simulation_history_number);
			mViewHolder.itemNowPrice=(TextView)view.findViewById(R.id.item_simulation_history_price_sell);
			mViewHolder.itemNowDate=(TextView)view.findViewById(R.id.item_simulation_history_date2);
			view.setTag(mViewHolder);
		}else{
			view=convertView;
			mViewHolder=(ViewHolder)view.getTag();
		}
		// The previous record is needed only for the date-header check below. Position 0 has no
		// predecessor, so `lastel` stays null there.
		RobotHistoryElement el=(RobotHistoryElement)dataArr.get(position);
		RobotHistoryElement lastel=null;
		if(position!=0){
			lastel=(RobotHistoryElement)dataArr.get(position-1);
		}
		mViewHolder.itemDate.setText(DateUtil.getYearMonthDay(Long.valueOf(el.mHistoryTradeDate)));
		mViewHolder.itemName.setText(el.mHistoryStockName);
		// Drops the first two characters of the code, so "ab1234" shows as "1234". A code shorter
		// than two characters throws `StringIndexOutOfBoundsException`.
		mViewHolder.itemCode.setText(el.mHistoryStockCode.substring(2));
		mViewHolder.itemNumber.setText(el.mHistoryTradeNumber);
		// The absolute value is shown, so buys and sells both display a positive amount. The
		// direction is carried only by the type label.
		mViewHolder.itemMoney.setText(StringTools.moneyFormat(Math.abs(el.mHistoryTradeBalance), 2));
		mViewHolder.itemNowDate.setText(DateUtil.getDateTimeInMillis(Long.valueOf(el.mHistoryTradeDate)));
		// Type "1" is a sell and "0" is a buy, and each shows the price for its own direction to
		// two decimals. Any other value leaves the label, background and price as the reused row
		// last had them.
		if(el.mHistoryTradeType.equals("1")){
			mViewHolder.itemType.setText("卖出");
			mViewHolder.itemType.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
			mViewHolder.itemNowPrice.setText(String.format("%.2f",Float.valueOf(el.mHistorySellPrice)));
		}else if(el.mHistoryTradeType.equals("0")){
			mViewHolder.itemType.setText("买入");
			mViewHolder.itemType.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
			mViewHolder.itemNowPrice.setText(String.format("%.2f",Float.valueOf(el.mHistoryBuyPrice)));
		}
		// Dates are compared at day granularity. For example, records on day A at 10:00, day A at
		// 09:00, then day B show headers on rows 0 and 2 only.
		if(lastel!=null){
			String dateStr=DateUtil.getYearMonthDay(Long.valueOf(el.mHistoryTradeDate));
			String dateStr2=DateUtil.getYearMonthDay(Long.valueOf(lastel.mHistoryTradeDate));
			if(dateStr.equals(dateStr2)){
				// Visibility is set on every path because a recycled row may carry `GONE` or
				// `VISIBLE` from whatever record it showed before.
				mViewHolder.itemDate.setVisibility(View.GONE);
			}else{
				mViewHolder.itemDate.setVisibility(View.VISIBLE);
			}
		}else{
			mViewHolder.itemDate.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	private class ViewHolder{
		TextView itemDate;
		TextView itemName;
		TextView itemCode;
		TextView itemType;
		TextView itemMoney;
		TextView itemNumber;
		TextView itemNowPrice;
		TextView itemNowDate;
	}
}

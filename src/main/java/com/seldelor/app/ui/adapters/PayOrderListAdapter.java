/*
 * Shows coin records, one row per CoinsRecordElement, with a formatted time, a readable reason and
 * a signed amount on alternating row backgrounds. The list grows through addItem and addItems and
 * is emptied through clear, and each call is followed by notifyDataSetChanged. getView reuses row
 * views through a ViewHolder stored as the view's tag.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.CoinsRecordElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 收益记录列表适配器*/

public class PayOrderListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CoinsRecordElement> dataArr = new ArrayList<CoinsRecordElement>();
	public boolean isLoading = false;;
	public int nowPage = 1;
	public boolean hasNext = true; // 是否有下一页数据

	public PayOrderListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void addItem(CoinsRecordElement el){
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<CoinsRecordElement> arr){
		dataArr.addAll(arr);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_pay_order, null);
			holder.itemPayView = (LinearLayout) convertView.findViewById(R.id.item_pay_view);
			holder.itemPayTime = (TextView) convertView.findViewById(R.id.item_pay_time);
			holder.itemPayDesc = (TextView) convertView
					.findViewById(R.id.item_pay_desc);
			holder.itemPayCoins = (TextView) convertView
					.findViewById(R.id.item_pay_coins);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CoinsRecordElement el = dataArr.get(position);
		holder.itemPayTime.setText(changeTimeStyle(el.mRecordTime));
		String reason = "";
		// Maps the purpose code to a fixed label, and unknown codes fall to the default label. A
		// null purpose throws NullPointerException, because a switch on a String dereferences it.
		switch (el.mRecordPurpose) {
		
		case "REWARD_ACTIVITY":
			reason = "活动奖励";
			break;
		case "REWARD_FORECAST":
			reason = "预测成功奖励";
			break;
		case "ADVISER_REPLY":
			reason = "投顾咨询";
			break;
		case "BUY_AI_STOKE":
			reason = "智能选股权限购买";
			break;
		case "CASH_WITHDRAWAL":
			reason = "玩币提现";
			break;
		case "CHARGE":
			reason = "玩币充值";
			break;
		case "CONVERT_SIM_TRADER":
			reason = "仿真交易货币兑换";
			break;
		case "GAME_PK":
			reason = "游戏PK";
			break;
		case "RETREATE_RED_PACKET":
			reason = "红包退回";
			break;
		case "RECEIVE_RED_PACKET":
			reason = "接收红包";
			break;
		case "SEND_RED_PACKET":
			reason = "发送红包";
			break;
		case "REWARD_DYNAMIC":
			reason = "动态打赏";
			break;
			
		case "REWARD_INVITE":
			reason = "分享奖励";
			break;
		default:
			reason = "其他";
			break;
		}
		holder.itemPayDesc.setText(reason);
		
		// Only OUTGOINGS and INCOME get text here, with a minus or plus prefix, so a value of 50
		// becomes "-50" or "+50". Any other type leaves the text view as it was, which on a
		// recycled row is the earlier record's amount.
		if(el.mRecordType.equals("OUTGOINGS")){
			holder.itemPayCoins.setText("-"+el.mRecordValue);
		}else if(el.mRecordType.equals("INCOME")){
			holder.itemPayCoins.setText("+"+el.mRecordValue);
		}

		// The background alternates by position: rows 0, 2 and 4 get the white selector and rows
		// 1, 3 and 5 the light blue one. It is set on every bind because views are recycled.
		if(position % 2 == 0){
			holder.itemPayView.setBackgroundResource(R.drawable.item_white_selector);
		}else{
			holder.itemPayView.setBackgroundResource(R.drawable.item_light_blue_selector);
		}			
		return convertView;
	}
	
	//格式化日期 
		private String changeTimeStyle(String time) {
			// The string must be a decimal count of milliseconds since the epoch, or Long.valueOf
			// throws NumberFormatException. The result is month-day and 24-hour time in the
			// default time zone with no year, for example "03-07 09:05".
			SimpleDateFormat SDFormat = new SimpleDateFormat("MM-dd HH:mm",
					Locale.getDefault());
			return SDFormat.format(new Date(Long.valueOf(time)));
		}

	public class ViewHolder {
		TextView itemPayTime;
		TextView itemPayDesc;
		TextView itemPayCoins;
		LinearLayout itemPayView;
	}
}

/*
 * Backs a stock quote list of TicketElement rows showing code, name, last price and percentage
 * change, coloured by the sign of the change. The list can be appended one item at a time,
 * replaced as a whole, pruned by code, or updated in place from a code-keyed map of fresh quotes.
 * Each of these ends with notifyDataSetChanged. getDataSource hands out the live list itself, so
 * edits made through it skip that notification.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;
import java.util.HashMap;

//行情股票列表适配器.
public class QuotationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<TicketElement> dataArr = new ArrayList<TicketElement>();
	public boolean isLoading = false;;
	public int nowPage = 1;
	public boolean hasNext = true; // 是否有下一页数据

	public ArrayList<TicketElement> getDataSource() {
		return dataArr;
	}

	public QuotationAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void addItem(TicketElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}

	/**
	 * Unlike the single-item overload of the same name, this replaces the whole contents with arr
	 * instead of appending.
	 */
	public void addItem(ArrayList<TicketElement> arr) {
		dataArr.clear();
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first element whose code equals the argument. The break ends the loop right
	 * after the removal, so the shifted list is not walked any further. A code that is not found
	 * removes nothing but still notifies.
	 */
	public void delete(String code) {
		for (int i = 0; i < dataArr.size(); i++) {
			TicketElement el = dataArr.get(i);
			if (el.code.equals(code)) {
				dataArr.remove(el);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only elements whose code is a key of the map are touched. For each one, isChange records
	 * whether the new close differs from the old one, and then close, prvClose and time are copied
	 * over. Elements that are not in the map keep their previous isChange.
	 */
	public void refresh(HashMap<String, TicketElement> hashMap) {

		for (TicketElement el : dataArr) {
			if (hashMap.containsKey(el.code)) {
				TicketElement temp = hashMap.get(el.code);
				if (temp.close != el.close) {
					el.isChange = true;
				} else {
					el.isChange = false;
				}
				el.close = temp.close;
				el.prvClose = temp.prvClose;
				el.time = temp.time;
			}
		}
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
			convertView = inflater
					.inflate(R.layout.list_item_quotation_ticket, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_self_stock_name);
			holder.code = (TextView) convertView
					.findViewById(R.id.item_self_stock_code);
			holder.price = (TextView) convertView
					.findViewById(R.id.item_self_stock_price);
			holder.range = (TextView) convertView
					.findViewById(R.id.item_self_stock_range);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TicketElement element = dataArr.get(position);
		
		// Drops the first character of the code, so an empty code throws
		// StringIndexOutOfBoundsException.
		holder.code.setText(element.code.substring(1));
		holder.name.setText(element.name);
		holder.price.setText(String.format("%.2f", element.close));

		// The sign picks the colour, and the price uses the same colour. For example, 1.234 shows
		// "+1.23%" in red, -0.5 shows "-0.50%" in green, and 0 shows "0.00%" in black.
		float value = Float.valueOf(element.increase).floatValue();
		if (value > 0) {
			holder.range.setText("+"+ String.format("%.2f", value) + "%");
			holder.range.setTextColor(context.getResources().getColor(
					R.color.color_red));
			holder.price.setTextColor(context.getResources().getColor(
					R.color.color_red));
		} else if (value < 0) {
			holder.range.setText( String.format("%.2f", value) + "%");
			holder.range.setTextColor(context.getResources().getColor(
					com.telvavan.app.lib.R.color.color_green));
			holder.price.setTextColor(context.getResources().getColor(
					com.telvavan.app.lib.R.color.color_green));
		} else {
			holder.range.setText(String.format("%.2f", value) + "%");
			holder.range.setTextColor(context.getResources().getColor(
					R.color.color_black));
			holder.price.setTextColor(context.getResources().getColor(
					R.color.color_black));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView code;
		public TextView name;
		public TextView price;
		public TextView range;
	}
}

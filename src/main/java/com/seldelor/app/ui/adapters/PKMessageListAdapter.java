/*
 * Shows a list of ready-made phrases, one string per list_item_pk_message row, filled through
 * addItems.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;

import java.util.ArrayList;

/**
 * PK房间快捷聊天短语列表
 */
public class PKMessageListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> dataArr = new ArrayList<String>();

	public PKMessageListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Adds after the phrases already present, so repeating the call with the same list shows each
	 * phrase twice.
	 */
	public void addItems(ArrayList<String> arr) {
		dataArr.addAll(arr);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only missing rows are inflated; the text view is looked up on every call because no
		// holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_pk_message, null);
		}
		TextView itemMessage = (TextView) convertView.findViewById(R.id.item_message);
		itemMessage.setText(dataArr.get(position));
		return convertView;
	}
}

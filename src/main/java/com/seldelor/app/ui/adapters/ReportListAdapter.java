/*
 * Single-choice list: selectedIndex marks at most one row, and getView compares each position with
 * it to show or hide that row's check image.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelor.app.client.R;

import java.util.ArrayList;

/**
 * 举报类型单选列表，选中项显示勾选标记；未选择时 getSelectedIndex 为 -1
 */
public class ReportListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> dataArr = new ArrayList<String>();
	/**
	 * -1 matches no position, so nothing is checked until setSelectedIndex runs.
	 */
	private int selectedIndex = -1;

	public ReportListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(String item) {
		dataArr.add(item);
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The index is not range-checked, and one outside the list simply checks no row; the refresh
	 * redraws every visible row, so the old check disappears.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_report, null);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.itemCheck = (ImageView) convertView.findViewById(R.id.item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemName.setText(dataArr.get(position));
		// INVISIBLE rather than GONE keeps the check's space, so the names stay aligned whether or
		// not a row is selected.
		holder.itemCheck.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public class ViewHolder {
		public TextView itemName;
		public ImageView itemCheck;
	}
}

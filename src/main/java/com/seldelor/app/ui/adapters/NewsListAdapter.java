/*
 * List adapter showing each NewsElement's title and date in list_item_news rows. Callers page in
 * results with addItems and reset with clear, and each refreshes the list at once.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.NewsElement;

import java.util.ArrayList;

/**
 * 新闻列表适配器：标题与时间
 */
public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NewsElement> dataArr = new ArrayList<NewsElement>();

	public NewsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends after the existing entries, so later pages follow earlier ones; arr must not be
	 * null, because addAll would throw.
	 */
	public void addItems(ArrayList<NewsElement> arr) {
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}

	public void clear() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled; the holder in the tag avoids repeated view
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_news, null);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title and date strings are shown exactly as received, with no formatting.
		NewsElement el = dataArr.get(position);
		holder.itemTitle.setText(el.title);
		holder.itemDate.setText(el.date);
		return convertView;
	}

	public class ViewHolder {
		public TextView itemTitle;
		public TextView itemDate;
	}
}

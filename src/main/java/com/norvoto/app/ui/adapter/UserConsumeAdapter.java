/*
 * Supplies six rows inflated from the consume layout, caching each row's four TextViews in a
 * ViewHolder kept in the view's tag. It holds no data list; both the count and the items come from
 * fixed values rather than stored elements.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.client.R;

public class UserConsumeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	public UserConsumeAdapter(Context ctx) {
		this.mContext = ctx;

		inflater = LayoutInflater.from(ctx);
	}

	private class ViewHolder {
		TextView itemDate, itemType, itemNumber, itemMoney;
	}

	@Override
	public int getCount() {
		// The row count is constant and depends on no data.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is returned as it is, with its holder already in the tag.
		if (convertView == null) {

			ViewHolder holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_user_consume, null);
			holder.itemDate = (TextView) convertView
					.findViewById(R.id.item_consume_date);
			holder.itemType = (TextView) convertView
					.findViewById(R.id.item_consume_type);
			holder.itemNumber = (TextView) convertView
					.findViewById(R.id.item_consume_number);
			holder.itemMoney = (TextView) convertView
					.findViewById(R.id.item_consume_money);

			convertView.setTag(holder);

		} else {

			ViewHolder holder = (ViewHolder) convertView.getTag();

		}

		return convertView;
	}

}

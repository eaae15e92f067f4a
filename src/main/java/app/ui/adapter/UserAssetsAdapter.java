/*
 * Supplies a fixed six-row list built from the list_item_user_assets layout, with no item list
 * behind it. getView inflates a row only when no recycled view is given and tags it with an empty
 * ViewHolder; otherwise it returns the recycled view unchanged.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;

public class UserAssetsAdapter extends BaseAdapter {
	public LayoutInflater inflater;

	public UserAssetsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is a constant, so the list always has six rows.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself boxed as an Integer, e.g. row 3 gives 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_user_assets, null);
			TextView date = (TextView) convertView.findViewById(R.id.item_assets_date);
			TextView purpose = (TextView) convertView.findViewById(R.id.item_assets_purpose);
			TextView number = (TextView) convertView.findViewById(R.id.item_assets_number);
			TextView profit = (TextView) convertView.findViewById(R.id.item_assets_profit);
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	public class ViewHolder {

	}

}

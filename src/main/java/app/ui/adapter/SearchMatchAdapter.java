/*
 * Shows search matches as rows of name and code, built from StockInfo entries kept in `items`. The
 * add and clear methods change the list and notify the view, and getView binds each row through a
 * holder cached in the row tag.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.rank.StockInfo;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;

public class SearchMatchAdapter extends BaseAdapter {
	public ArrayList<StockInfo> items = new ArrayList<>();
	public LayoutInflater inflater;

	public SearchMatchAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Adds one match and refreshes at once, so a loop of calls triggers a refresh for each item.
	 */
	public void addItem(StockInfo itemIcon) {
		items.add(itemIcon);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<StockInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list and refreshes, leaving the list with no rows.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row returns id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchMatchViewHolder viewHolder;
		// Inflates and caches the two text views only for a new row; recycled rows reuse the
		// tagged holder.
		if (convertView == null) {
			viewHolder = new SearchMatchViewHolder();
			convertView = inflater.inflate(R.layout.list_item_search_result_match, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.codeText = (TextViewRegular) convertView.findViewById(R.id.item_code);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchMatchViewHolder) convertView.getTag();
		}

		StockInfo hotIcon = items.get(position);
		viewHolder.nameText.setText(hotIcon.name);
		// Removes the first two characters of the symbol, so the symbol needs at least two
		// characters.
		viewHolder.codeText.setText(hotIcon.symbol.substring(2));
		return convertView;
	}

	/**
	 * Caches the row's name and code views between binds.
	 */
	public class SearchMatchViewHolder {
		public TextView nameText;
		public TextViewRegular codeText;
	}
}

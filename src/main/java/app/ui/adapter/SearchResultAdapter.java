/*
 * Shows search results as stock rows with a market label and code, plus an add control in edit
 * mode. setStockMap builds a symbol-keyed map of existing quotes, and addItems then marks results
 * whose symbol is in that map as selected. So the map must be set before the results arrive for
 * the marks to apply. The click listener is read when a row is first inflated, so
 * setOnAddClickListener must come before the list creates rows. Each bind tags the add icon with
 * its StockInfo so the listener can tell which stock was tapped.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.model.rank.StockInfo;
import com.norvoto.app.view.TextViewRegular;
import com.dorsalin.game.engine.ui.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {
	public ArrayList<StockInfo> items = new ArrayList<StockInfo>();
	/**
	 * Chosen at construction; decides whether rows show the add controls or the right-side icon.
	 */
	public boolean editMode;

	public View.OnClickListener itemClickListener;
	public LayoutInflater inflater;
	/**
	 * Keys are quote symbols, matched against StockInfo.symbol in markExisting.
	 */
	public HashMap<String, StockQuote> stockMap = new HashMap<String, StockQuote>();

	public SearchResultAdapter(Context context, boolean editMode) {
		super();
		inflater = LayoutInflater.from(context);
		this.editMode = editMode;
	}

	/**
	 * Neither marks the stock nor notifies the list; the row appears only after a later refresh.
	 */
	public void addItem(StockInfo stock) {
		items.add(stock);
	}

	public void addItems(ArrayList<StockInfo> items) {
		this.items.addAll(items);
		markExisting();
	}

	/**
	 * Scans every result and only ever sets selected to true, so a stock removed from the map
	 * stays marked. The refresh is issued after the scan.
	 */
	public void markExisting() {
		for (StockInfo stock : items) {
			if (stockMap.containsKey(stock.symbol)) {
				stock.selected = true;
			}
		}
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setOnAddClickListener(View.OnClickListener clickListener) {
		itemClickListener = clickListener;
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
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SearchResultViewHolder();
			convertView = inflater.inflate(R.layout.list_item_search_result, null);
			viewHolder.singleLabel = (TextView) convertView.findViewById(R.id.item_single);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.codeText = (TextViewRegular) convertView.findViewById(R.id.item_code);
			viewHolder.addLayout = (RelativeLayout) convertView.findViewById(R.id.item_add_layout);
			viewHolder.addRightIcon = (ImageView) convertView.findViewById(R.id.item_add_right_layout);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.item_status);

			viewHolder.addIcon = (ImageView) convertView.findViewById(R.id.item_add);
			// The listener is attached once at inflation, so a listener set later does not reach
			// rows that already exist.
			viewHolder.addIcon.setOnClickListener(itemClickListener);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SearchResultViewHolder) convertView.getTag();
		}

		StockInfo stock = items.get(position);
		viewHolder.nameText.setText(stock.name);
		// The label and code are blanked first, so a recycled row keeps no old values. A null
		// indexing, or a market not matched below, leaves them empty.
		viewHolder.singleLabel.setText("");
		viewHolder.codeText.setText("");

		if (stock.indexing != null) {
			// indexing "1" (ignoring case) picks a label from the market: "sh" exactly, anything
			// starting with "sz", or "us" exactly. Shanghai and Shenzhen codes drop the first two
			// symbol characters, while US codes show the full symbol.
			if (stock.indexing.equalsIgnoreCase("1")) {
				//根据market判断是哪个股票市场的
				if (stock.market.equals("sh")) {
					viewHolder.singleLabel.setText("沪A");
					viewHolder.codeText.setText(stock.symbol.substring(2));
				} else if (stock.market.startsWith("sz")) {
					viewHolder.singleLabel.setText("深A");
					viewHolder.codeText.setText(stock.symbol.substring(2));
				} else if (stock.market.equals("us")) {
					viewHolder.singleLabel.setText("美股");
					viewHolder.codeText.setText(stock.symbol);
				}
			} else {
				//指数
				viewHolder.singleLabel.setText("指数");
				// Any other non-null indexing gets the index label, using the same rules for the
				// code.
				if (stock.market.equals("sh") || stock.market.startsWith("sz")) {
					viewHolder.codeText.setText(stock.symbol.substring(2));
				} else if (stock.market.equals("us")) {
					viewHolder.codeText.setText(stock.symbol);
				}

			}
		}


		if (editMode) {
			viewHolder.addLayout.setVisibility(View.VISIBLE);
			viewHolder.addRightIcon.setVisibility(View.GONE);
			// A stock that is already selected shows the status text instead of the add icon.
			if (stock.selected) {
				viewHolder.addIcon.setVisibility(View.GONE);
				viewHolder.statusText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addIcon.setVisibility(View.VISIBLE);
				viewHolder.statusText.setVisibility(View.GONE);
			}

		} else {
			viewHolder.addLayout.setVisibility(View.GONE);
			viewHolder.addRightIcon.setVisibility(View.VISIBLE);

		}

		// Re-tagged on every bind, so a recycled row's icon always points at the stock now shown.
		viewHolder.addIcon.setTag(stock);
		return convertView;
	}

	/**
	 * Replaces the whole map. Duplicate symbols keep the last quote in the list. Existing items
	 * are not re-marked until markExisting runs.
	 */
	public void setStockMap(ArrayList<StockQuote> stockList) {
		stockMap.clear();
		for (StockQuote stock : stockList) {
			stockMap.put(stock.symbol, stock);
		}
	}


	public class SearchResultViewHolder {
		public RelativeLayout addLayout;

		public ImageView addRightIcon;
		public TextView nameText;
		public TextViewRegular codeText;
		public TextView singleLabel;
		public ImageView addIcon;
		public TextView statusText;

	}
}

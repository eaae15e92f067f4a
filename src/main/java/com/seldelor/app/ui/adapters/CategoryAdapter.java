/*
 * Flattens forecasts into one ListView where each creation-time group shows as a header row
 * followed by its forecasts. addItems files each element under a Catalog keyed by createTime in
 * hashMap, then updateSort rebuilds mListData from the map in descending name order and the view
 * is notified. getCount, getItem and getItemViewType all walk mListData the same way, counting one
 * header plus the items of each catalog, so a flat position maps to either a catalog name or a
 * ForecastElement. getView inflates a header or an item layout by that type, and header rows are
 * disabled for clicks.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	private LayoutInflater mInflater;
	/**
	 * Ordered view of hashMap's catalogs; updateSort rebuilds it in full after every addItems.
	 */
	private ArrayList<Catalog> mListData = new ArrayList<Catalog>();
	private HashMap<String, Catalog> hashMap = new HashMap<String, Catalog>();
	private Context context;
    /**
     * Paging state kept for callers; nothing in this class reads or changes it.
     */
    public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;

	public CategoryAdapter(Context ctx) {
		super();
		context = ctx;
		mInflater = LayoutInflater.from(context);
	}

	public synchronized void addItems(ArrayList<ForecastElement> arr) {
		for (ForecastElement el : arr) {
			add(el);
		}
		updateSort();
		notifyDataSetChanged();
	}

	private void add(ForecastElement el) {
		// Elements with the same createTime string share one Catalog, so later calls append to an
		// existing group instead of adding another header.
		Catalog catalog = hashMap.get(el.createTime);

		if (catalog == null) {
			catalog = new Catalog(el.createTime);
			hashMap.put(catalog.name, catalog);
		}
		catalog.addItem(el);
	}

	private void updateSort() {
		mListData.clear();
		for (Map.Entry<String, Catalog> entry : hashMap.entrySet()) {
			Catalog catalog = entry.getValue();
			mListData.add(catalog);
		}
		// Descending string order, so a name "b" sorts before "a"; the map's own iteration order
		// has no effect on the result.
		Collections.sort(mListData, new Comparator<Catalog>() {
			@Override
			public int compare(Catalog cat1, Catalog cat2) {
				return cat2.name.compareTo(cat1.name);
			}
		});
	}

	/**
	 * Empties both collections without calling notifyDataSetChanged.
	 */
	public synchronized void clear() {
		hashMap.clear();
		mListData.clear();
	}

	@Override
	public int getCount() {
		// Each catalog adds its items plus one header row: catalogs with 2 and 1 items give 5.
		int count = 0;
		if (null != mListData) {
			for (Catalog category : mListData) {
				count += category.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		Object item = null;
		int categoryPosition = 0;
		int categoryFirstIndex = 0;

		if (null != mListData) {
			if (position >= 0 && position <= getCount()) {
				// Subtracts each catalog's row count until the position falls inside one. With
				// catalogs A (2 items) and B (1 item), position 3 skips A's 3 rows and lands on
				// offset 0 of B, which returns B's name; position 4 returns B's only element.
				for (Catalog category : mListData) {
					int size = category.getItemCount();
					categoryPosition = position - categoryFirstIndex;
					if (categoryPosition < size) {
						item = category.getItem(categoryPosition);
						break;
					}
					categoryFirstIndex += size;
				}
			}
		}

		return item;

	}

	@Override
	public int getItemViewType(int position) {
		int itemViewType = TYPE_ITEM;
		int categoryPosition = 0;
		int categoryFirstIndex = 0;

		if (null != mListData) {
			if (position >= 0 && position <= getCount()) {
				for (Catalog category : mListData) {
					int size = category.getItemCount();
					categoryPosition = position - categoryFirstIndex;
					// Only offset 0 inside a catalog is a header; for catalogs A (2) and B (1),
					// positions 0 and 3 are headers and the rest stay TYPE_ITEM.
					if (categoryPosition == 0) {
						itemViewType = TYPE_CATEGORY_ITEM;
						break;
					}
					categoryFirstIndex += size;
				}
			}
		}
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two TYPE constants so the list only hands back a convertView inflated for
		// the same type, which keeps the tag casts below valid.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			ViewHolder viewHolder = null;

			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.expandlist_item_forecast_time, null);
				viewHolder.itemLabel = (TextView) convertView
						.findViewById(R.id.item_forecast_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// At a header position getItem returns the catalog name, hence the String cast.
			String labelStr = (String) getItem(position);
			viewHolder.itemLabel.setText(labelStr);
			break;

		case TYPE_ITEM:
			ViewItemHolder viewItemHolder = null;

			if (null == convertView) {
				viewItemHolder = new ViewItemHolder();
				convertView = mInflater.inflate(R.layout.list_item_forecast, null);
				viewItemHolder.forecastName = (TextView) convertView
						.findViewById(R.id.item_forecast_stock_name);
				viewItemHolder.forecastCode = (TextView) convertView
						.findViewById(R.id.item_forecast_stock_code);
				viewItemHolder.forecastCycle = (TextView) convertView
						.findViewById(R.id.item_forecast_cycle);
				viewItemHolder.forecastRange = (TextView) convertView
						.findViewById(R.id.item_forecast_stock_range);
				viewItemHolder.forecastStatus = (TextView) convertView
						.findViewById(R.id.item_forecast_status);
				convertView.setTag(viewItemHolder);
			} else {
				viewItemHolder = (ViewItemHolder) convertView.getTag();
			}

			ForecastElement el = (ForecastElement) getItem(position);
			viewItemHolder.forecastName.setText(el.stockName);
			// Drops the first character of the stock code before display.
			viewItemHolder.forecastCode.setText(el.stockCode.substring(1));
			viewItemHolder.forecastCycle.setText(el.forecastTime);
			
			// Zero and negative percentages both take the green background.
			if (el.forecastPercent > 0) {
				viewItemHolder.forecastRange
						.setBackgroundResource(R.drawable.shape_btn_red);
			} else {
				viewItemHolder.forecastRange
						.setBackgroundResource(R.drawable.shape_btn_green);
			}
			viewItemHolder.forecastRange.setText(el.forecastPercent + "%");
			
			// forecastStatus is checked first, and only when it is not underway does
			// forecastResult decide. Any other result clears the status text.
			if (el.forecastStatus.equals("underway")) {
				viewItemHolder.forecastStatus.setText("进行中");
				viewItemHolder.forecastStatus.setTextColor(
						context.getResources().getColor(R.color.colorPrimary));
			} else if (el.forecastResult.equals("success")) {
				viewItemHolder.forecastStatus.setText("成功");
				viewItemHolder.forecastStatus.setTextColor(
						context.getResources().getColor(R.color.color_red));
			} else if(el.forecastResult.equals("fail")){
				viewItemHolder.forecastStatus.setText("失败");
				viewItemHolder.forecastStatus.setTextColor(
						context.getResources().getColor(com.telvavan.app.lib.R.color.color_green));
			} else {
				viewItemHolder.forecastStatus.setText("");
			}

			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each row, which turns off clicks on
		// header rows.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {

		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	private class Catalog {
		public String name;
		public ArrayList<ForecastElement> subArr = new ArrayList<ForecastElement>();

		public Catalog(String catalogName) {
			name = catalogName;
		}

		public void addItem(ForecastElement el) {
			subArr.add(el);
		}

		public void addItems(ArrayList<ForecastElement> arr) {
			subArr.addAll(arr);
		}

		public void clear() {
			subArr.clear();
		}

		public int getItemCount() {
			// The extra one is the header row that getItem returns at offset 0.
			return subArr.size() + 1;
		}

		public Object getItem(int pPosition) {
			return (pPosition == 0) ? name : subArr.get(pPosition - 1);
		}
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		public TextView itemLabel;
	}
	
	@SuppressWarnings("unused")
	private class ViewItemHolder {
		public TextView forecastName;
		public TextView forecastCode;
		public TextView forecastCycle;
		public TextView forecastRange;
		public TextView forecastStatus;
	}
}

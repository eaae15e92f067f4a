/*
 * Feeds an ExpandableListView with forecasts grouped by their createTime string, one group per
 * distinct value. addItem and addItems file elements into Catalog objects held in hashMap, then
 * updateSort copies them into dataArr in descending name order and notifies the view. Every group
 * and child lookup indexes dataArr, so its order is what the user sees. getGroupView shows the
 * catalog name and getChildView shows one forecast with its percentage and status, each reusing
 * rows through a holder kept in the view tag.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ForecastExpandListAdapter extends BaseExpandableListAdapter{
	private LayoutInflater inflater;
	/**
	 * Sorted copy of hashMap's values; positions passed in by the list index into it, so it must
	 * be rebuilt after every change to the map.
	 */
	private ArrayList<Catalog> dataArr = new ArrayList<Catalog>();
	private HashMap<String, Catalog> hashMap = new HashMap<String, Catalog>();
	private Context context;
	
	public ForecastExpandListAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}
	
	public synchronized void addItems(ArrayList<ForecastElement> arr) {
		for (ForecastElement el : arr) {
			add(el);
		}
		updateSort();
		notifyDataSetChanged();
	}
	
	/**
	 * Re-sorts even for one element, because a new createTime adds a group whose place in dataArr
	 * depends on the sort.
	 */
	public synchronized void addItem(ForecastElement el) {
		add(el);
		updateSort();
		notifyDataSetChanged();
	}
	
	private void add(ForecastElement el) {
		// Looks the group up by createTime; a miss creates a new Catalog and registers it under
		// the same key it will be found by later.
		Catalog catalog = hashMap.get(el.createTime);
		
		if (catalog == null) {
			catalog = new Catalog(el.createTime);
			hashMap.put(catalog.name, catalog);
		}
		catalog.addItem(el);
	}
	
	private void updateSort() {
		dataArr.clear();
		for (Map.Entry<String, Catalog> entry : hashMap.entrySet()) {
			Catalog catalog = entry.getValue();
			dataArr.add(catalog);
		}
		// Compares cat2 against cat1 for descending order, so the greatest name string comes
		// first.
		Collections.sort(dataArr, new Comparator<Catalog>() {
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
		dataArr.clear();
	}

	@Override
	public Object getChild(int pPosition, int cPosition) {
		// Children index straight into subArr, with no header offset, since group rows are served
		// separately.
		return dataArr.get(pPosition).subArr.get(cPosition);
	}

	@Override
	public long getChildId(int pPosition, int cPosition) {
		return cPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int pPosition, int cPosition, boolean isLastChild,
			View convertView, ViewGroup group) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_forecast, null);
			holder.forecastName = (TextView) convertView.findViewById(R.id.item_forecast_stock_name);
			holder.forecastCode = (TextView) convertView.findViewById(R.id.item_forecast_stock_code);
			holder.forecastCycle = (TextView) convertView.findViewById(R.id.item_forecast_cycle);
			holder.forecastRange = (TextView) convertView.findViewById(R.id.item_forecast_stock_range);
			holder.forecastStatus = (TextView) convertView.findViewById(R.id.item_forecast_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ForecastElement el = dataArr.get(pPosition).subArr.get(cPosition);
		
		holder.forecastName.setText(el.stockName);
		// Shows the stock code without its first character.
		holder.forecastCode.setText(el.stockCode.substring(1));
		holder.forecastCycle.setText(el.forecastTime);
		
		// A percentage of zero takes the green background, as do negative ones.
		if (el.forecastPercent > 0) {
			holder.forecastRange
					.setBackgroundResource(R.drawable.shape_btn_red);
		} else {
			holder.forecastRange.setBackgroundResource(R.drawable.shape_btn_green);
		}
		holder.forecastRange.setText(el.forecastPercent + "%");
		
		// forecastStatus is checked first, and only when it is not underway does forecastResult
		// decide. Any other result clears the status text.
		if (el.forecastStatus.equals("underway")) {
			holder.forecastStatus.setText("进行中");
			holder.forecastStatus.setTextColor(
					context.getResources().getColor(R.color.colorPrimary));
		} else if (el.forecastResult.equals("success")){
			holder.forecastStatus.setText("成功");
			holder.forecastStatus.setTextColor(
					context.getResources().getColor(R.color.color_red));
		} else if (el.forecastResult.equals("fail")) {
			holder.forecastStatus.setText("失败");
			holder.forecastStatus.setTextColor(
					context.getResources().getColor(com.telvavan.app.lib.R.color.color_green));
		} else {
			holder.forecastStatus.setText("");
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int pPosition) {
		
		return dataArr.get(pPosition).subArr.size();
	}

	@Override
	public Object getGroup(int pPosition) {
		return dataArr.get(pPosition);
	}

	@Override
	public int getGroupCount() {
		return dataArr.size();
	}

	@Override
	public long getGroupId(int pPosition) {
		// Derived from the name, so a group keeps its id when re-sorting moves it to another
		// position.
		return dataArr.get(pPosition).name.hashCode();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView,
			ViewGroup group) {
		ViewHolder2 holder;

		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = inflater.inflate(R.layout.expandlist_item_forecast_time, null);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.item_forecast_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		Catalog el = dataArr.get(position);
		
		holder.itemLabel.setText(el.name);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list that ids from getGroupId and getChildId identify the same rows across
		// data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holder for group header rows; ViewHolder serves child rows.
	 */
	private class ViewHolder2 {
		public TextView itemLabel;
	}
	
	private class ViewHolder {
		public TextView forecastName;
		public TextView forecastCode;
		public TextView forecastCycle;
		public TextView forecastRange;
		public TextView forecastStatus;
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
	}

}

/*
 * Renders ranked rows of SimulationRankElement items, each showing rank, nickname, avatar, a money
 * value and a colored change label. Rows are appended with addItems or dropped with clear, and
 * both refresh the list. getView binds one row per position and reuses views through a ViewHolder
 * stored as the view tag. The index passed to the constructor decides which value and change are
 * shown, and showOnlyFive caps how many rows the list asks for. The public isLoading, nowPage and
 * hasNext fields are not read here and are left for callers that page through results.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.SimulationRankElement;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.view.TextViewMedium;
import com.norvoto.app.view.TextViewRegular;

import java.util.ArrayList;

public class SimulationRankAdapter extends ImageBaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SimulationRankElement> dataArr = new ArrayList<SimulationRankElement>();

	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;
	
	private int index;
	private boolean showOnlyFive;//仅显示前5名
	
	public SimulationRankAdapter(Context context, int index,boolean showOnlyFive) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.index = index;
		this.showOnlyFive = showOnlyFive;
	}

	public void  addItems(ArrayList<SimulationRankElement> arr){
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}
	
	
	public void clear(){
		dataArr.clear();
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// With showOnlyFive set, 8 loaded rows give a count of 5, so positions 5 to 7 stay in
		// dataArr but are never bound; 3 loaded rows give 3.
		if(showOnlyFive)
			return (dataArr.size()<=5? dataArr.size() : 5);
		else {
			return dataArr.size();
		}
	}

	@Override
	public Object getItem(int arg0) {
		return dataArr.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder kept in its tag, so findViewById runs only when a row
		// is first inflated.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_simulation_rank_two, null);
			viewHolder.itemRank = (TextViewMedium) convertView.findViewById(R.id.item_simulation_two_rank);
			viewHolder.itemUserIcon = (ImageView) convertView.findViewById(R.id.item_simulation_two_user_icon);
			viewHolder.itemUserNick = (TextView) convertView.findViewById(R.id.item_simulation_two_user_name);
			viewHolder.itemUserValues = (TextViewRegular) convertView.findViewById(R.id.item_simulation_two_user_values);
			viewHolder.itemRange = (TextViewMedium) convertView.findViewById(R.id.item_simulation_two_range);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SimulationRankElement item = dataArr.get(position);

		viewHolder.itemUserNick.setText(item.user.nickName);
		
		// Index 0 shows the sum of values and marketValues with its percent change against a fixed
		// 100000 baseline. Any other index shows marketValues and the item's own todayGains,
		// unscaled.
		if(index == 0){
			viewHolder.itemUserValues.setText("" + StringTools.moneyFormat(item.values + item.marketValues, 2));
			// For example, a sum of 105000 gives (105000-100000)*100/100000 = 5, shown as "+5.00%"
			// on the red drawable. A sum of 98000 gives -2, shown as "-2.00%" on green.
			float percent = (item.values + item.marketValues - 100000)*100/100000;
			if(percent>0){
				viewHolder.itemRange.setText("+"+String.format("%.2f", percent) + "%");
				viewHolder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
			}else if(percent<0){
				viewHolder.itemRange.setText(String.format("%.2f", percent) + "%");
				viewHolder.itemRange.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
			}else{
				// A change of exactly zero gets the neutral drawable and no sign prefix.
				viewHolder.itemRange.setText(String.format("%.2f", percent) + "%");
				viewHolder.itemRange.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
			}
		}else{
			viewHolder.itemUserValues.setText("" + StringTools.moneyFormat(item.marketValues, 2));
			// todayGains is not rescaled. It is formatted with moneyFormat to two places and only
			// gets a sign prefix, a percent sign and the matching background.
			if(item.todayGains>0){
				viewHolder.itemRange.setText("+"+StringTools.moneyFormat(item.todayGains, 2) + "%");
				viewHolder.itemRange.setBackgroundResource(CommuConst.COLOR_RED_DRAWABLE);
			}else if(item.todayGains<0){
				viewHolder.itemRange.setText(StringTools.moneyFormat(item.todayGains, 2) + "%");
				viewHolder.itemRange.setBackgroundResource(CommuConst.COLOR_GREEN_DRAWABLE);
			}else{
				viewHolder.itemRange.setText(StringTools.moneyFormat(item.todayGains, 2) + "%");
				viewHolder.itemRange.setBackgroundResource(R.drawable.shape_bg_stock_normal_6);
			}
		}
		// Absolute icon URLs are loaded as given, and other paths are appended to a fixed base
		// URL. With no icon the image is cleared, so a recycled row does not keep the previous
		// user's avatar.
		if(!StringTools.isNull(item.user.iconUrl)){
			if(StringTools.isWebsite(item.user.iconUrl)){
				loadImageNoWhite(item.user.iconUrl, viewHolder.itemUserIcon);
			}else{
				loadImageNoWhite( "http://www.stock-app.example/static/" + item.user.iconUrl, viewHolder.itemUserIcon);
			}
		}else{
			viewHolder.itemUserIcon.setImageDrawable(null);
		}

		// The rank is position plus one, so it follows the order in which rows were loaded, not
		// any field of the item.
		viewHolder.itemRank.setText(position+1+"");
		
		return convertView;
	}

	private class ViewHolder {
		TextViewMedium itemRank;
		ImageView itemUserIcon;
		TextView  itemUserNick;
		TextViewRegular itemUserValues;
		TextViewMedium itemRange; //相对于初始值的比率
	}
}

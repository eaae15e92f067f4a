/*
 * Shows a second ranking layout: rank, avatar, nickname, balance, and a like count with a tappable
 * like icon. The listener given to setOnClickListener is attached to each like icon when its row
 * is first inflated. Each bind tags the icon with the row's element, so the one shared listener
 * can tell which row was tapped. addItems replaces the whole list, while addItem appends one
 * entry.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.SimulationSortElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

public class SimulationSortNewAdapter extends ImageBaseAdapter {
	private ArrayList<SimulationSortElement> dataArr = new ArrayList<SimulationSortElement>();
	private LayoutInflater inflater;
	
	private View.OnClickListener listener;
	
	public SimulationSortNewAdapter(Context c) {
		super(c);
		this.inflater = LayoutInflater.from(c);
	}
	
	/**
	 * Call this before the list first builds its rows, because each row keeps the listener that
	 * was current when that row was inflated.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		this.listener = l;
	}
	
	public void addItem(SimulationSortElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<SimulationSortElement> arr) {
		// Clearing first makes addItems a full replace, e.g. loading 20 entries over 50 old ones
		// leaves exactly 20.
		dataArr.clear();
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
		return 0;
	}

    @SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.list_item_simulation_sort_new, null);
			
			holder.itemRank = (TextView) convertView.findViewById(R.id.item_num);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			
			holder.itemScore = (TextView) convertView.findViewById(R.id.item_user_score);
			holder.itemLikeNumber = (TextView) convertView.findViewById(R.id.item_like_number);
			holder.itemLikeStatus = (ImageView) convertView.findViewById(R.id.item_like_status);
			holder.itemLikeStatus.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SimulationSortElement el = dataArr.get(position);
		
		if (StringTools.isWebsite(el.avatars)) {
			loadImage(el.avatars, holder.itemIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + el.avatars, holder.itemIcon);
		}
		holder.itemName.setText(el.nickName);
		
		holder.itemScore.setText(StringTools.formatCash(String.valueOf(el.traderBalance), 0));
		
		holder.itemLikeNumber.setText(el.likeNumber);
		
		// Both states set an image, so a recycled icon never shows the previous row's like state.
		if (el.likeStatus) {
			holder.itemLikeStatus.setImageResource(R.mipmap.ic_like_s);
		} else {
			holder.itemLikeStatus.setImageResource(R.mipmap.ic_like);
		}
		
		// Concatenating with an empty string turns rank into text whatever its type, so setText
		// never receives a bare int.
		holder.itemRank.setText("" + el.rank);
		
		// The tag is set again on every bind because a recycled icon moves between positions; a
		// click handler reads the tapped row's element from it.
		holder.itemLikeStatus.setTag(el);
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView itemIcon;
		TextView itemName;
		
		TextView itemRank;
		
		TextView itemScore;
		TextView itemLikeNumber;
		
		ImageView itemLikeStatus;
	}
}

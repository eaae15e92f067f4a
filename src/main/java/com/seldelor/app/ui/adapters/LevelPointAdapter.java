/*
 * Draws level indicator images in a grid of up to 8 positions. Two independently set indices, up
 * and down, mark positions that are drawn with a selected image instead. Setting either index
 * redraws the grid through notifyDataSetChanged, and -1 means no position is marked. The item data
 * only decides how many cells exist, not what they show.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.PointItem;

import java.util.ArrayList;

public class LevelPointAdapter extends BaseAdapter {

	private ArrayList<PointItem> dataArr = new ArrayList<PointItem>();
	/**
	 * -1 matches no position, so nothing is highlighted until an index is set.
	 */
	private int upIndex = -1;
	private int downIndex = -1;
	private LayoutInflater inflater;
	/**
	 * Normal and selected images share one index order, so position n uses entry n of each and at
	 * most 8 cells can be drawn.
	 */
	private int[] imgPoint = new int[] { R.mipmap.level_index1, R.mipmap.level_index2, R.mipmap.level_index3,
			R.mipmap.level_index4, R.mipmap.level_index5,R.mipmap.level_index6, R.mipmap.level_index7,R.mipmap.level_index8 };
	
	private int[] imgPointSel = new int[] { R.mipmap.level_index1_sel, R.mipmap.level_index2_sel, R.mipmap.level_index3_sel,
			R.mipmap.level_index4_sel, R.mipmap.level_index5_sel,R.mipmap.level_index6_sel, R.mipmap.level_index7_sel,R.mipmap.level_index8_sel };
	
	public LevelPointAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setUpIndex(int index) {
		upIndex = index;
		this.notifyDataSetChanged();
	}

	public int getUpIndex() {
		return this.upIndex;
	}

	public void setDownIndex(int index) {
		downIndex = index;
		this.notifyDataSetChanged();
	}

	public int getDownIndex() {
		return this.downIndex;
	}

	public void addItem(ArrayList<PointItem> arr) {
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}

	public void addItem(PointItem item) {
		dataArr.add(item);
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Does not notify observers; the grid keeps its cells until the next notifying call.
		dataArr.clear();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_indrection, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.img_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each cell starts from its normal image and switches to the selected one if it matches
		// either index. With up 2 and down 5, cells 2 and 5 are highlighted; when both indices
		// name the same cell, it simply shows the selected image.
		holder.itemImg.setImageResource(imgPoint[position]);
		if(upIndex==position){
			holder.itemImg.setImageResource(imgPointSel[upIndex]);
		}
		if(downIndex==position){
			holder.itemImg.setImageResource(imgPointSel[downIndex]);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView itemImg;
		ImageView itemStar;
	}

}

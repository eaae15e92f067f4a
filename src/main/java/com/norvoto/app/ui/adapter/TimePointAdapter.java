/*
 * Supplies five fixed indicator images for a grid, one per position, and swaps the image at
 * chooseIndex for its selected version. setChooseIndex stores the selection and refreshes the
 * grid, and getView then redraws every cell from the two parallel resource arrays.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvoto.app.client.R;

public class TimePointAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * imgPoint and imgPointSel are parallel arrays of five entries each, matching getCount's 5,
	 * and a position indexes both.
	 */
	private int [] imgPoint ={R.mipmap.time_index1,R.mipmap.time_index2,R.mipmap.time_index3,
							R.mipmap.time_index4,R.mipmap.time_index5};
	private int [] imgPointSel ={R.mipmap.time_index1_sel,R.mipmap.time_index2_sel,
								R.mipmap.time_index3_sel,R.mipmap.time_index4_sel,R.mipmap.time_index5_sel};
	/**
	 * -1 matches no position, so nothing is highlighted until setChooseIndex is called.
	 */
	private int chooseIndex = -1;

	public TimePointAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setChooseIndex(int index){
		chooseIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.grid_item_indrection, null);
			viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.img_point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every cell first gets its normal image, so a recycled cell drops an earlier highlight.
		// Only the chosen position is then overwritten with its selected image.
		viewHolder.itemImg.setImageResource(imgPoint[position]);
		if(chooseIndex==position)
			viewHolder.itemImg.setImageResource(imgPointSel[chooseIndex]);
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView itemImg;//指示点图片
	}
}

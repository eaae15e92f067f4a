/*
 * Backs a list of activity tasks, one row per ActivityTaskElement, showing name, reward, a
 * remaining-count line and an icon loaded through the inherited loadImage. Callers fill the
 * adapter with addItem or addItems, raise a task's completion count with updateItem, and empty it
 * with clear, and each of these calls notifyDataSetChanged so the list redraws. getView reuses
 * rows through a ViewHolder kept in the view tag and picks an active or finished style by
 * comparing the completion count with the daily limit.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ActivityTaskElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

public class ActivityTaskListAdapter extends ImageBaseAdapter {
	/**
	 * Shared by every icon load in getView, so the display options are built once per adapter.
	 */
	private DisplayImageOptions options;
	
	public ActivityTaskListAdapter(Context context) {
		super(context);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_error)
		.showImageOnFail(R.mipmap.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	
	private ArrayList<ActivityTaskElement> dataArr = new ArrayList<ActivityTaskElement>();
	
	public void addItem(ActivityTaskElement el) {
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<ActivityTaskElement> arr) {
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	/**
	 * Matches rows by mTaskId and adds one to the stored element's mTaskAccompCount; only the id
	 * of the argument is read, and every row with that id is incremented.
	 */
	public void updateItem(ActivityTaskElement el) {
		for (int i=0;i<dataArr.size();i++) {
			ActivityTaskElement ele = dataArr.get(i);
			if (ele.mTaskId.equals(el.mTaskId)) {
				ele.mTaskAccompCount++;
			}
		}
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// inflater is inherited from ImageBaseAdapter.
			convertView = inflater.inflate(R.layout.list_item_activity_task, null);
			
			holder.itemMainLayout = (RelativeLayout) convertView.findViewById(R.id.item_task_layout);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_task_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_task_name);
			holder.itemReward = (TextView) convertView.findViewById(R.id.item_task_reward);
			holder.itemNumberLayout = (LinearLayout) convertView.findViewById(R.id.item_task_number_layout);
			holder.itemNumber = (TextView) convertView.findViewById(R.id.item_task_number);
			holder.itemOver = (ImageView) convertView.findViewById(R.id.item_task_over);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ActivityTaskElement el = dataArr.get(position);
		holder.itemName.setText(el.mTaskName);
		// Remaining shares are the limit minus the completion count, e.g. limit 3 and count 1
		// gives 2.
		holder.itemReward.setText("今日还剩"
						+ (el.mTaskTimesLimit - el.mTaskAccompCount)
						+ "次分享奖励");
		holder.itemNumber.setText("+"+el.mTaskReward);
		
		// The icon field is appended to IMG_SERVER_HOST to form the full image URL.
		loadImage(ConnectionManager.IMG_SERVER_HOST + el.mTaskIcon, holder.itemIcon, options);
		
		// A task is finished once the count reaches the limit: limit 3 and count 3 take the else
		// branch, which greys the row and shows itemOver. Both branches set all three properties,
		// so a recycled row never keeps the other state.
		if (el.mTaskAccompCount < el.mTaskTimesLimit) {
			holder.itemMainLayout.setBackgroundResource(R.color.color_white);
			holder.itemOver.setVisibility(View.GONE);
			holder.itemNumberLayout.setBackgroundResource(R.drawable.shape_btn_yellow_12);
		} else {
			holder.itemMainLayout.setBackgroundResource(R.color.color_task_over);
			holder.itemOver.setVisibility(View.VISIBLE);
			holder.itemNumberLayout.setBackgroundResource(R.drawable.shape_btn_task_gray_12);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		RelativeLayout itemMainLayout;
		ImageView itemIcon;
		TextView itemName;
		TextView itemReward;
		LinearLayout itemNumberLayout;
		TextView itemNumber;
		ImageView itemOver;
	}

}

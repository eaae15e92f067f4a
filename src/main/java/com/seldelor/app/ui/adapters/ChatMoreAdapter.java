/*
 * Grid adapter that keeps two parallel lists, labels and icon resource ids. addItem and removeItem
 * change both lists together, so the same index always pairs a label with its icon. getView reuses
 * rows through a ViewHolder kept in each row's tag.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelor.app.client.R;

import java.util.ArrayList;

/**
 * 聊天输入框“更多”面板的功能格子（图片、拍照、打赏、挑战），每项为名称与图标
 */
public class ChatMoreAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> labelArr = new ArrayList<String>();
	private ArrayList<Integer> iconArr = new ArrayList<Integer>();

	public ChatMoreAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(String label, int resId) {
		labelArr.add(label);
		iconArr.add(resId);
		notifyDataSetChanged();
	}

	/**
	 * 按名称移除功能项
	 */
	public void removeItem(ArrayList<String> labels) {
		for (String label : labels) {
			// indexOf finds the first matching label, so each name in labels removes at most one
			// item; unknown names are skipped, and a single refresh follows the loop.
			int index = labelArr.indexOf(label);
			if (index >= 0) {
				labelArr.remove(index);
				iconArr.remove(index);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return labelArr.size();
	}

	@Override
	public Object getItem(int position) {
		return labelArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views cached in the tag only when there is nothing to
		// recycle; a recycled row just gets a new icon and text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_chat_more, null);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemIcon.setImageResource(iconArr.get(position));
		holder.itemName.setText(labelArr.get(position));
		return convertView;
	}

	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
	}
}

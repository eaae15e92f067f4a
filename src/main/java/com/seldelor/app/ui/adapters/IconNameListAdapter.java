/*
 * Keeps one list of items and draws each row from a layout chosen by the subclass. The subclass
 * maps an item to a name and an icon address. getView resolves that address to the default image,
 * a full web address, or a path on the image server.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 图标与名称的列表适配器（群列表、转发时的最近聊天列表共用）：子类给出行布局、每项的名称与图标地址
 */
public abstract class IconNameListAdapter<T> extends ImageBaseAdapter {

	/**
	 * The list grows through addItems and empties only through clear; both refresh the list.
	 */
	private ArrayList<T> dataArr = new ArrayList<T>();
	private int layoutId;

	public IconNameListAdapter(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	/** 该项显示的名称 */
	protected abstract String getName(T item);

	/** 该项的图标地址：为空时显示默认图标，不是网址时为图片服务器上的路径 */
	protected abstract String getIconUrl(T item);

	public void addItems(ArrayList<T> arr) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// inflater is the field inherited from ImageBaseAdapter; every layout passed in must
			// hold item_icon and item_name views, or the holder fields end up null.
			convertView = inflater.inflate(layoutId, null);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		T item = dataArr.get(position);
		String iconUrl = getIconUrl(item);
		holder.itemName.setText(getName(item));
		// Three cases: an empty address shows def_icon; one that StringTools.isWebsite accepts is
		// loaded as is; anything else is appended to IMG_SERVER_HOST, so a path like "a.png" loads
		// from that host.
		if (StringTools.isNull(iconUrl)) {
			holder.itemIcon.setImageResource(R.mipmap.def_icon);
		} else if (StringTools.isWebsite(iconUrl)) {
			loadImage(iconUrl, holder.itemIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + iconUrl, holder.itemIcon);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
	}
}

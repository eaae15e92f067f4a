/*
 * Lists user search results, and each row shows an avatar, a nickname and one line of text. Rows
 * are appended through addItems and removed through clear, and both notify the list. getView
 * reuses rows through a ViewHolder kept in the view's tag.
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
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

public class SearchResultAdapter extends ImageBaseAdapter {
	private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();

	public SearchResultAdapter(Context c) {
		super(c);
	}

	public void addItems(ArrayList<UserElement> arr) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_search_result, null);

			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.itemSign = (TextView) convertView.findViewById(R.id.item_sign);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserElement el = dataArr.get(position);
		holder.itemName.setText(el.nickName);
		
		// userType must be non-null. For type "100" the line shows the user's sign, or a fixed
		// default text when the sign is empty; any other type shows the remark. Every branch sets
		// the text, so a recycled row never keeps an old line.
		if (el.userType.equals("100")) {
			if (StringTools.isNull(el.sign)) {
				holder.itemSign.setText("这家伙很懒，很孤独");
			} else {
				holder.itemSign.setText(el.sign);
			}
		}  else {
			holder.itemSign.setText(el.remark);
		}

		// An empty icon URL resets the row to the default icon. A full web address loads as is,
		// and any other value is treated as a path and appended to IMG_SERVER_HOST.
		if (!StringTools.isNull(el.iconUrl)) {
			if (StringTools.isWebsite(el.iconUrl)) {
				loadImage(el.iconUrl, holder.itemIcon);
			} else {
				loadImage(ConnectionManager.IMG_SERVER_HOST + el.iconUrl, holder.itemIcon);
			}
		} else {
			holder.itemIcon.setImageResource(R.mipmap.def_icon);
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
		public TextView itemSign;
	}
}

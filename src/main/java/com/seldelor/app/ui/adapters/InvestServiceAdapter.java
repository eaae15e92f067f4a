/*
 * Lists users with an avatar, a nickname and a remark line, reusing rows through a ViewHolder
 * stored in the view tag. addItems appends and redraws, while clear only empties the list.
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

public class InvestServiceAdapter extends ImageBaseAdapter {

	private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();

	public InvestServiceAdapter(Context context) {
		super(context);
	}

	public void addItems(ArrayList<UserElement> arr) {
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}

	/**
	 * Observers are not notified here, so the list keeps showing the old rows until a later
	 * notifying call such as addItems.
	 */
	public void clear() {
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
			convertView = inflater.inflate(R.layout.list_item_invest_service,
					null);
			holder.itemIcon = ((ImageView) convertView
					.findViewById(R.id.item_img));
			holder.itemName = ((TextView) convertView
					.findViewById(R.id.item_invest_name));
			holder.itemSign = (TextView) convertView
					.findViewById(R.id.item_invest_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserElement element = dataArr.get(position);
		holder.itemName.setText(element.nickName);
		// Appending "" turns the value into a String whatever its type, and a null reference shows
		// as "null".
		holder.itemSign.setText(element.remark+"");
		// Avatar rules: a web address loads as is, and a relative path gets IMG_SERVER_HOST
		// prepended. An empty value shows the default icon, replacing any picture left on a
		// recycled row.
		if (!StringTools.isNull(element.iconUrl)) {
			if (StringTools.isWebsite(element.iconUrl))
				loadImage(element.iconUrl, holder.itemIcon);
			else
				loadImage(ConnectionManager.IMG_SERVER_HOST + element.iconUrl,
						holder.itemIcon);

		} else
			holder.itemIcon.setImageResource(R.mipmap.def_icon);

		return convertView;
	}

	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
		public TextView itemSign;

	}

}

package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 转发时的最近聊天列表适配器：对方图标与名称（有备注时显示备注）
 */
public class ForwardRecordsAdapter extends ImageBaseAdapter {

	private ArrayList<MsgRecordElement> dataArr = new ArrayList<MsgRecordElement>();

	public ForwardRecordsAdapter(Context context) {
		super(context);
	}

	public void addItems(ArrayList<MsgRecordElement> arr) {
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
			convertView = inflater.inflate(R.layout.list_item_forward_record, null);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgRecordElement recEl = dataArr.get(position);
		UserElement el = recEl.userEl;
		holder.itemName.setText(StringTools.isNull(recEl.remark) ? el.nickName : recEl.remark);
		if (StringTools.isNull(el.iconUrl)) {
			holder.itemIcon.setImageResource(R.mipmap.def_icon);
		} else if (StringTools.isWebsite(el.iconUrl)) {
			loadImage(el.iconUrl, holder.itemIcon);
		} else {
			loadImage(ConnectionManager.IMG_SERVER_HOST + el.iconUrl, holder.itemIcon);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemName;
	}
}

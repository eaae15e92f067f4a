/*
 * Shows CardReplyElement replies as rows with the replier's avatar, nickname, relative time and
 * text. The index given at construction decides, for every row alike, whether the type label is
 * visible. getView fills a cached ViewHolder; the avatar gets the caller's click listener at
 * inflate time and, on each bind, the row's CardReplyElement as its tag. addItem prepends and
 * addItems appends; both, and clear, call notifyDataSetChanged.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.CardReplyElement;

import java.util.ArrayList;

public class UserCardReplyAdapter extends ImageBaseAdapter {

	public class ViewHolder {
		TextView itemTime, itemContent, itemNick, itemType;
		ImageView itemIcon;
	}

	private ArrayList<CardReplyElement> dataArr = new ArrayList<CardReplyElement>();
	/**
	 * Only 0 shows the type label in each row; any other value hides it.
	 */
	private int index;
	private View.OnClickListener clickListener;

	public UserCardReplyAdapter(Context ctx, int index, View.OnClickListener l) {
		super(ctx);
		this.index = index;
		this.clickListener = l;
	}

	public void addItem(CardReplyElement item) {
		dataArr.add(0, item);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<CardReplyElement> items) {
		dataArr.addAll(items);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;
		if (convertView == null) {
			holder = new ViewHolder();

			v = inflater.inflate(R.layout.list_item_user_card_reply, null);

			// Attached once per inflated view and kept across recycling, while the tag set below
			// changes with each bind.
			holder.itemIcon = (ImageView) v.findViewById(R.id.item_card_reply_user_icon);
			holder.itemIcon.setOnClickListener(clickListener);
			holder.itemNick = (TextView) v.findViewById(R.id.item_card_reply_user_nick);
			holder.itemTime = (TextView) v.findViewById(R.id.item_card_reply_time);
			holder.itemType = (TextView) v.findViewById(R.id.item_card_reply_type);
			holder.itemContent = (TextView) v.findViewById(R.id.item_card_reply_content);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		CardReplyElement ele = dataArr.get(position);

		// 昵称
		holder.itemNick.setText(ele.mCardReplyUser.nickName);
		// 时间
		holder.itemTime.setText(DateUtil.toDifferDate2(ele.mCardReplyTime));
		// 内容
		holder.itemContent.setText(ele.mCardReplyContent);
		// 类型
		if (index == 0) {
			holder.itemType.setVisibility(View.VISIBLE);
		} else {
			holder.itemType.setVisibility(View.GONE);
		}

		// Full web addresses load as given; anything else is treated as a path on the app's static
		// file host.
		if (StringTools.isWebsite(ele.mCardReplyUser.iconUrl)) {
			loadImage(ele.mCardReplyUser.iconUrl, holder.itemIcon,
					optionsNoWhite);
		} else {
			loadImage("http://www.app-host.example/static/" + ele.mCardReplyUser.iconUrl, holder.itemIcon,
					optionsNoWhite);
		}
		holder.itemIcon.setTag(ele);

		return v;
	}
}

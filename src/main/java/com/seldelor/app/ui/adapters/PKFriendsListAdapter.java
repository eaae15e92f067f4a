/*
 * Binds a list of UserElement records to rows of an invite-friends layout: avatar, name, sex icon,
 * level, level title, win and loss counts, and an invite button. Callers change the list through
 * addItem, addItems and clear, and each of these calls notifyDataSetChanged. All invite buttons
 * share the one listener given to the constructor. Each bind stores the row's UserElement as the
 * button's tag, so the listener can tell which user was tapped.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.stock.StockConst;

import java.util.ArrayList;

//PK邀请好友列表适配器
public class PKFriendsListAdapter extends ImageBaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
	/**
	 * Attached once, when a row view is first inflated, and not again on each bind.
	 */
	private View.OnClickListener clickListener;

	
	public PKFriendsListAdapter(Context context, View.OnClickListener listener) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.clickListener = listener;
	}

	public void addItem(UserElement el){
		dataArr.add(el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<UserElement> arr){
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	public void clear(){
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
		// Rows are recycled. A null convertView means the row is inflated and its child views are
		// cached in a ViewHolder kept as the view's tag. Otherwise the cached holder is reused, so
		// every field below has to be overwritten or the previous user's values would stay.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_pk_invite_friends,
					null);

			holder.itemUserIcon = (ImageView) convertView
					.findViewById(R.id.item_pk_invite_friends_icon);
			holder.itemUserName = (TextView) convertView
					.findViewById(R.id.item_pk_invite_friends_name);
			holder.itemUserSex = (ImageView) convertView
					.findViewById(R.id.item_pk_invite_friends_sex);
			holder.itemUserLevel = (TextView) convertView
					.findViewById(R.id.item_pk_invite_friends_level);
			holder.itemUserTitle = (TextView) convertView
					.findViewById(R.id.item_pk_invite_friends_title);
			holder.itemUserWinNumber = (TextView) convertView
					.findViewById(R.id.item_pk_invite_friends_win_number);
			holder.itemUserLossNumber = (TextView) convertView
					.findViewById(R.id.item_pk_invite_friends_loss_number);
			holder.itemInviteStatus = (ImageButton) convertView
					.findViewById(R.id.item_pk_invite_send);
			holder.itemInviteStatus.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserElement element = dataArr.get(position);
		holder.itemUserName.setText(element.nickName);
		holder.itemUserLevel.setText("LV:" + element.level);
		holder.itemUserTitle.setText(StockConst.getLevelName(element.level));
		holder.itemUserTitle.setBackgroundResource(StockConst
				.getLevelNameBgPK(element.level));
		holder.itemUserWinNumber.setText(element.winCount);
		holder.itemUserLossNumber.setText(element.loseCount);
		// Only an exact match with the literal selects the men icon. Any other value, including an
		// empty string, gets the women icon, and a null sex throws NullPointerException.
		if(element.sex.equals("男")){
			holder.itemUserSex.setImageResource(R.mipmap.ic_pk_men);
		}else{
			holder.itemUserSex.setImageResource(R.mipmap.ic_pk_women);
		}
		
		// A URL that StringTools.isWebsite accepts is loaded as it is. Any other non-empty value
		// is prefixed with ConnectionManager.IMG_SERVER_HOST.
		if (!StringTools.isNull(element.iconUrl)) {
			if(StringTools.isWebsite(element.iconUrl)){
				loadImage(element.iconUrl, holder.itemUserIcon);
			}else{
				loadImage(ConnectionManager.IMG_SERVER_HOST + element.iconUrl,
						holder.itemUserIcon);				
			}
		} else {
			holder.itemUserIcon.setImageResource(R.mipmap.def_icon);
		}
		// Both branches set the background because a recycled button may still carry the other
		// state.
		if(element.isInvited){
			holder.itemInviteStatus.setBackgroundResource(R.mipmap.ic_pk_invite_send_over);
		}else{
			holder.itemInviteStatus.setBackgroundResource(R.drawable.btn_pk_invite_selector);
		}
		// The button is re-tagged on every bind so a click reports the user shown now, not the one
		// the view was created for.
		holder.itemInviteStatus.setTag(element);
		return convertView;
	}

	public class ViewHolder {
		ImageView itemUserIcon;
		TextView itemUserName;
		ImageView itemUserSex;
		TextView itemUserLevel;
		TextView itemUserTitle;
		TextView itemUserWinNumber;
		TextView itemUserLossNumber;
		ImageButton itemInviteStatus;
	}
}

/*
 * Shows notification messages as list rows with an icon, title, content, relative date and a
 * details control. `addItem` puts a single message at the top, while `addItems` appends a batch at
 * the end. Every details control shares one click listener supplied by the caller. Each control's
 * tag holds the position its row currently shows, so the listener can look up which message was
 * tapped. Icons are chosen by numeric message type.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.DateUtil;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.MessageElement;

import java.util.ArrayList;

public class MessageListAdapter extends ImageBaseAdapter {
	
	private ArrayList<MessageElement> dataArr=new ArrayList<MessageElement>();
	private View.OnClickListener clickListener;
	
	public boolean isLoading=false;
	public int nowPage=1;
	public boolean hasNext=true;
	
	/**
	 * The listener is attached once to each newly inflated details view, never replaced on
	 * recycled rows.
	 */
	public MessageListAdapter(Context con,View.OnClickListener cls) {
		super(con);
		clickListener=cls;
	}
	
	/**
	 * Inserting at index 0 shifts every existing position by one. Details tags are correct again
	 * only after the list redraws and `getView` rewrites them.
	 */
	public void addItem(MessageElement el){
		dataArr.add(0,el);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<MessageElement> arrs){
		dataArr.addAll(arrs);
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
		View view=null;
		ViewHolder mViewHolder=null;
		MessageElement me=dataArr.get(position);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// `inflater` is not declared here, so it comes from `ImageBaseAdapter`.
			view=inflater.inflate(R.layout.list_item_message, null);
			mViewHolder.itemIcon=(ImageView)view.findViewById(R.id.item_message_icon);
			mViewHolder.itemTitle=(TextView)view.findViewById(R.id.item_message_type);
			mViewHolder.itemContent=(TextView)view.findViewById(R.id.item_message_content);
			mViewHolder.itemDate=(TextView)view.findViewById(R.id.item_message_date);
			mViewHolder.itemDetails=(TextView)view.findViewById(R.id.item_message_details);
			mViewHolder.itemDetails.setOnClickListener(clickListener);
			view.setTag(mViewHolder);
		}else{
			view=convertView;
			mViewHolder=(ViewHolder)view.getTag();
		}
		// recycled rows must carry the position they now show
		mViewHolder.itemDetails.setTag(position);
		mViewHolder.itemTitle.setText(me.mMessageTitle);
		mViewHolder.itemContent.setText(me.mMessageContent);
		// The date is shown relative to now via `toDifferDate2` rather than as an absolute
		// timestamp.
		mViewHolder.itemDate.setText(DateUtil.toDifferDate2(Long.valueOf(me.mMessageDate)));
		// Types 20/21 and 30/31 share one icon. Any type not listed shows no icon.
		if(me.mMessageType==10||me.mMessageType==11||me.mMessageType==12){
			mViewHolder.itemIcon.setImageResource(R.mipmap.ic_message_vip);
		}else if(me.mMessageType==20||me.mMessageType==21){
			mViewHolder.itemIcon.setImageResource(R.mipmap.ic_message_ai);
		}else if(me.mMessageType==30||me.mMessageType==31){
			mViewHolder.itemIcon.setImageResource(R.mipmap.ic_message_ai);
		}else if(me.mMessageType==40||me.mMessageType==41){
			mViewHolder.itemIcon.setImageResource(R.mipmap.ic_message_forecast);
		}else if(me.mMessageType==50||me.mMessageType==51){
			mViewHolder.itemIcon.setImageResource(R.mipmap.ic_message_simulation);
		}else if(me.mMessageType==60){
			mViewHolder.itemIcon.setImageResource(R.mipmap.ic_logo);
		}else{
			// Clearing the drawable matters because a recycled row would otherwise keep the icon
			// of the message it showed before.
			mViewHolder.itemIcon.setImageDrawable(null);
		}
		return view;
	}

	public class ViewHolder{
		TextView itemTitle;
		ImageView itemIcon;
		TextView itemContent;
		TextView itemDate;
		TextView itemDetails;
	}
}

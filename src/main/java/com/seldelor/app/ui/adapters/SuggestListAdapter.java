/*
 * Shows a chat-style list of suggestion messages, placing each one on the current user's side or
 * the other side of one shared row layout. Callers append or prepend elements through the add
 * methods, which refresh the list. getView binds each element's text, date and avatar into a
 * recycled row, resolving relative icon paths against the image server host. Avatar clicks all go
 * to one shared listener, which finds the clicked message through the element stored as the icon's
 * tag.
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
import com.seldelor.app.elements.SuggestElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

public class SuggestListAdapter extends ImageBaseAdapter
{
	/**
	 * Backing list in display order; index 0 is the top row, where addItemHead inserts.
	 */
	private ArrayList<SuggestElement> dataArr = new ArrayList<SuggestElement>();
	/**
	 * Compared with each element's userId to choose the row side; it must not be null because
	 * getView calls equals on it.
	 */
	private String userId;
	private View.OnClickListener iconLisetener;
	private class ViewTxtHolder
	{
		public View otherLayout;
		public TextView otherContent;
		public ImageView otherIcon;
		public View userLayout;
		public TextView userContent;
		public ImageView userIcon;
		public TextView itemDate;
		public View userContentLayout;
		public View otherContentLayout;
	}
	public SuggestListAdapter(Context context,String uid)
	{
		super(context);
		this.userId = uid;
	}
	/**
	 * The listener is attached only when a row is first inflated, so it has to be set before the
	 * list builds rows; rows already built keep whatever listener they got.
	 */
	public void setIconLisetener(View.OnClickListener l)
	{
		this.iconLisetener = l;
	}
	public void addItem(ArrayList<SuggestElement> arr)
	{
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}
	public void addItem(SuggestElement el)
	{
		dataArr.add(el);
		this.notifyDataSetChanged();
	}
	public void addItemHead(SuggestElement el)
	{
		dataArr.add(0,el);
		this.notifyDataSetChanged();
	}
	/**
	 * Empties the list without calling notifyDataSetChanged, unlike the add methods.
	 */
	public void clear()
	{
		dataArr.clear();
	}
	@Override
	public int getCount()
	{
		return dataArr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewTxtHolder viewHolder = null;
		// A new row looks up its child views once and caches them in the tag; a recycled row
		// reuses that holder.
		if(view == null){
			viewHolder = new ViewTxtHolder();
			view = inflater.inflate(R.layout.list_item_suggest, null);  
			viewHolder.otherLayout = view.findViewById(R.id.other_layout);
			viewHolder.otherIcon = (ImageView) view.findViewById(R.id.other_icon);
			viewHolder.otherIcon.setOnClickListener(iconLisetener);
			viewHolder.otherContent = (TextView) view.findViewById(R.id.other_content);
			viewHolder.otherContentLayout = view.findViewById(R.id.other_content_layout);
			viewHolder.userLayout = view.findViewById(R.id.user_layout);
			viewHolder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			viewHolder.userIcon.setOnClickListener(iconLisetener);
			viewHolder.userContent = (TextView) view.findViewById(R.id.user_content);
			viewHolder.userContentLayout = view.findViewById(R.id.user_content_layout);
			viewHolder.itemDate = (TextView) view.findViewById(R.id.item_date);
			view.setTag(viewHolder);  
		}else{
			viewHolder = (ViewTxtHolder) view.getTag();  
		}
		SuggestElement el = dataArr.get(position);
		// Both layouts are set on every bind because a recycled row may last have shown the other
		// side; an element whose userId does not match, including null, lands on the other side.
		if(userId.equals(el.userId)){
			viewHolder.otherLayout.setVisibility(View.GONE);
			viewHolder.userLayout.setVisibility(View.VISIBLE);
			// Tagging the icon with the element lets the shared click listener tell which
			// message's avatar was tapped.
			viewHolder.userIcon.setTag(el);
			viewHolder.userContent.setText(el.content);
			// When StringTools.isNull reports no icon the default image is shown; a full web URL
			// loads as is; anything else is treated as a path, so "u/1.png" loads from
			// IMG_SERVER_HOST + "u/1.png".
			if(!StringTools.isNull(el.iconUrl)){
				if(StringTools.isWebsite(el.iconUrl)){
					loadImage(el.iconUrl, viewHolder.userIcon);
				}else{
					loadImage(ConnectionManager.IMG_SERVER_HOST+el.iconUrl, viewHolder.userIcon);
				}
			}else{
				viewHolder.userIcon.setImageResource(R.mipmap.def_icon);
			}
		}else{
			viewHolder.userLayout.setVisibility(View.GONE);
			viewHolder.otherLayout.setVisibility(View.VISIBLE);
			viewHolder.otherIcon.setTag(el);
			viewHolder.otherContent.setText(el.content);
			if(!StringTools.isNull(el.iconUrl)){
				if(StringTools.isWebsite(el.iconUrl)){
					loadImage(el.iconUrl, viewHolder.otherIcon);
				}else{
					loadImage(ConnectionManager.IMG_SERVER_HOST+el.iconUrl, viewHolder.otherIcon);
				}
			}else{
				viewHolder.otherIcon.setImageResource(R.mipmap.def_icon);
			}
		}
		viewHolder.itemDate.setText(el.created);
		return view;
	}
}

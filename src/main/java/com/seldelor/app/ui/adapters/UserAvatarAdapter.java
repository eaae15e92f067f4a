/*
 * Feeds a grid of avatar images whose items are drawable resource ids passed in through
 * setDataSource; each cell shows its id as its ImageView background.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldelor.app.client.R;

public class UserAvatarAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Drawable resource ids, one per grid cell; getCount reads its length, so setDataSource must
	 * run before the adapter is queried.
	 */
	private int[] sourceArr;
	public static class ViewHolder
	{
		public ImageView mImageView;
	}

	public UserAvatarAdapter(Context c)
	{
		inflater = LayoutInflater.from(c);
	}
	public void setDataSource(int[] arr)
	{
		sourceArr = arr;
		// Replacing the array and notifying redraws the grid with the new set.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return sourceArr.length;
	}

	@Override
	public Object getItem(int position)
	{
		return sourceArr[position];
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_user_avatar, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.user_avatar_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The id is applied as the view's background rather than its image source, so the drawable
		// fills the view's bounds.
		int source = sourceArr[position];
		viewHolder.mImageView.setBackgroundResource(source);
		return convertView;
	}
}

/*
 * Supplies rows for a trade list from the list_item_trade_cell layout, inflating each row once and
 * caching its four text views in a ViewHolder stored as the row's tag so recycled rows skip the
 * lookups.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.app.client.R;
import com.seldelor.app.elements.TraderCellElement;

import java.util.ArrayList;

public class TradeCellAdapter extends BaseAdapter
{
	private ArrayList<TraderCellElement> dataArr = new ArrayList<TraderCellElement>();
	protected LayoutInflater inflater;
	
	public class ViewHolder
	{
		public TextView itemTime;
		public TextView itemPrice;
		public TextView itemShare;
		public TextView itemFlag;
	}
	public TradeCellAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}
	public void clear()
	{
		dataArr.clear();
	}
	@Override
	public int getCount()
	{
		// The row count is fixed at 40 and does not follow the size of dataArr, so the list always
		// asks for 40 rows.
		return 40;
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		
		// Only a null convertView inflates a new row; a recycled row hands back its holder from
		// the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_trade_cell, null);  
			viewHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
			viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
			viewHolder.itemShare = (TextView) convertView.findViewById(R.id.item_share);
			viewHolder.itemFlag = (TextView) convertView.findViewById(R.id.item_flag);
			convertView.setTag(viewHolder);  
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
}

/*
 * Provides six list rows inflated from the user assets item layout. Each row holds date, purpose,
 * number and profit text views, found once and cached in a ViewHolder tag. getView only inflates
 * or reuses the row and caches its views; it sets no values on them, so each row shows what the
 * layout defines.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvoto.app.client.R;

public class UserAssetsAdapter extends BaseAdapter {
	private LayoutInflater inflater; 
	private Context mContext;

	public UserAssetsAdapter(Context context){  
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);          
	}

	@Override
	public Object getItem(int arg0) {
		// There is no backing list, so the position itself is returned, boxed as an Integer.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;         
		if(convertView == null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.list_item_user_assets, null);       

			holder.itemDate = (TextView)convertView.findViewById(R.id.item_assets_date);
			holder.itemPurpose = (TextView)convertView.findViewById(R.id.item_assets_purpose);
			holder.itemNumber = (TextView)convertView.findViewById(R.id.item_assets_number);
			holder.itemProfit = (TextView)convertView.findViewById(R.id.item_assets_profit);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}     

		return convertView;
	}

	@Override
	public int getCount() {
		// The row count is fixed at six and does not depend on any data.
		return 6;
	}  

	@Override
	public long getItemId(int position) {
		return 0;
	}  

	private class ViewHolder {  

		TextView itemDate;
		TextView itemPurpose;
		TextView itemNumber;
		TextView itemProfit;
	}   


}

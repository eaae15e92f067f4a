/*
 * Fills rank-table rows with a user's avatar, nickname and ability score from forecast statistics.
 * `addItem` appends one element and `addItems` appends a batch, each followed by
 * `notifyDataSetChanged`. `getView` reuses rows via a `ViewHolder`. The avatar goes through the
 * inherited `loadImageNoWhite`; a full web address is loaded as-is, and anything else is prefixed
 * with a fixed static-files base address.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ForecastStatisticsElement;

import java.util.ArrayList;

public class RankTableThreeAdapter extends ImageBaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<ForecastStatisticsElement> dataArr=new ArrayList<ForecastStatisticsElement>();
	
	public boolean isLoading=false;
	public int nowPage=1;
	public boolean hasNext=true;

	public RankTableThreeAdapter(Context con) {
		super(con);
		inflater=LayoutInflater.from(con);
	}
	
	/**
	 * Appends at the end, after any batch already added.
	 */
	public void addItem(ForecastStatisticsElement element){
		dataArr.add(element);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<ForecastStatisticsElement> arrs){
		dataArr.addAll(arrs);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the data and notifies the list.
	 */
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
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view=inflater.inflate(R.layout.list_item_rank_table_three, null);
			mViewHolder.itemUserIcon=(ImageView)view.findViewById(R.id.item_rank_user_icon);
			mViewHolder.itemUserName=(TextView)view.findViewById(R.id.item_rank_user_nickname);
			mViewHolder.itemUserAbility=(TextView)view.findViewById(R.id.item_rank_user_ability);
			view.setTag(mViewHolder);
		}else{
			view=convertView;
			mViewHolder=(ViewHolder)view.getTag();
		}
		// `forecastUser` is dereferenced for the name and icon, so every element must carry a
		// non-null user.
		ForecastStatisticsElement fse=dataArr.get(position);
		mViewHolder.itemUserName.setText(fse.forecastUser.nickName);
		// The empty-string concatenation gives `setText` a `CharSequence`, not a number that it
		// could read as a resource id.
		mViewHolder.itemUserAbility.setText(fse.ability+"");
		// `StringTools.isWebsite` decides whether `iconUrl` is complete. Otherwise it is treated
		// as a path relative to the static base address and appended to it unchanged.
		if(StringTools.isWebsite(fse.forecastUser.iconUrl)){
			loadImageNoWhite(fse.forecastUser.iconUrl,mViewHolder.itemUserIcon);
		}else{
			loadImageNoWhite("http://www.app-host.example/static/"+fse.forecastUser.iconUrl,mViewHolder.itemUserIcon);
		}
		return view;
	}
	
	/**
	 * Holds the three views of one row so lookups happen only when the row is inflated.
	 */
	private class ViewHolder{
		ImageView itemUserIcon;
		TextView itemUserName;
		TextView itemUserAbility;
	}

}

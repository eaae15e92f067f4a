/*
 * Lists other users' forecasts for a stock. Each row shows the forecaster's avatar, level,
 * nickname and accuracy, with the forecast period, range, progress bar and end time. Items are
 * appended or cleared by code, with a redraw after each call, and getView recycles rows through a
 * ViewHolder that is filled once per inflated row.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

/**
 * 他人预测列表
 *
 */
public class OtherForecastListAdapter extends ImageBaseAdapter {

	private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();

	public OtherForecastListAdapter( Context context ) {
		super( context );
	}

	public void addItem( ForecastElement el ) {
		dataArr.add( el );
		this.notifyDataSetChanged();
	}

	public void addItems( ArrayList<ForecastElement> arr ) {
		dataArr.addAll( arr );	
		this.notifyDataSetChanged();
	}
	
	public void clear() {
		dataArr.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem( int position ) {
		return dataArr.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		ViewHolder holder;
		
		if ( convertView == null ) {
			
			holder = new ViewHolder();
			// inflater is not declared in this class and is inherited from ImageBaseAdapter; this
			// constructor sets up nothing of its own.
			convertView = inflater.inflate( R.layout.list_item_other_stock_forecast , null );
			
			holder.itemIcon = (ImageView) convertView.findViewById( R.id.user_icon );
			holder.itemLevel = (TextView) convertView.findViewById( R.id.user_level );
			holder.itemNickName = (TextView) convertView.findViewById( R.id.user_nickname );
			holder.itemAccuracy = (TextView) convertView.findViewById( R.id.user_forecast_accuracy );
			holder.itemCycle = (TextView) convertView.findViewById( R.id.user_forecast_cycle );
			holder.itemRange = (TextView) convertView.findViewById( R.id.user_forecast_range );
			holder.itemProgress = (ProgressBar) convertView.findViewById( R.id.user_forecast_progress );
			holder.itemEndTime = (TextView) convertView.findViewById( R.id.user_forecast_end_time );
			
			convertView.setTag( holder );
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ForecastElement el = dataArr.get( position );
		
		// The level gets a fixed Lv: prefix, so level 3 shows as Lv:3.
		holder.itemLevel.setText( "Lv:" + el.forecastUser.level );
		holder.itemNickName.setText( el.forecastUser.nickName );
		holder.itemAccuracy.setText( el.forecastUser.accuracy );
		holder.itemCycle.setText( el.forecastTime );
		// Rounded to a whole number with no percent sign, so 12.6 shows as 13.
		holder.itemRange.setText( String.format( "%.0f" , el.forecastPercent ) );
		
		// ProgressBar.setProgress clamps values outside 0 to the bar's max into that range.
		holder.itemProgress.setProgress( el.forecastProgress );
		
		holder.itemEndTime.setText( el.endTime );
		
		// Absolute URLs load as given, relative paths get ConnectionManager.IMG_SERVER_HOST in
		// front, and an empty path shows the default icon, which also clears the old avatar from a
		// recycled row.
		if ( !StringTools.isNull( el.forecastUser.iconUrl ) ) {
			if ( StringTools.isWebsite( el.forecastUser.iconUrl ) ) {
				loadImage( el.forecastUser.iconUrl , holder.itemIcon );
			} else {
				loadImage( ConnectionManager.IMG_SERVER_HOST + el.forecastUser.iconUrl , holder.itemIcon );
			}
		} else {
			holder.itemIcon.setImageResource( R.mipmap.def_icon );
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView itemIcon;
		public TextView itemLevel,itemNickName; 
		public TextView itemAccuracy,itemCycle;
		public TextView itemRange,itemEndTime;
		public ProgressBar itemProgress;
	}

}

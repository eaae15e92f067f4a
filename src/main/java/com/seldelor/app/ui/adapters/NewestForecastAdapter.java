/*
 * Lists the latest forecasts. Each row shows a stock's name and code, the forecast period, the
 * forecast percentage on a red or green badge, and the forecaster's avatar. Avatars load through
 * the inherited loadImage with a listener that fades a bitmap in only the first time its URI is
 * shown, so rows that scroll back into view appear without animating again. Items are appended or
 * cleared by code, and each call tells the list to redraw.
 */
package com.seldelor.app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ForecastElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 最新预测
 *
 */
public class NewestForecastAdapter extends ImageBaseAdapter {

	private ArrayList<ForecastElement> dataArr = new ArrayList<ForecastElement>();
	private LayoutInflater inflater;
	/**
	 * Each adapter has its own listener, but the record of already shown URIs it checks is static
	 * and shared by every instance.
	 */
	private AnimateFirstDisplayListener imageLoadListener = new AnimateFirstDisplayListener();

	public boolean isLoading = false;
	public int nowPage = 1;
	public boolean hasNext = true;

	public NewestForecastAdapter( Context context ) {
		super( context );
		inflater = LayoutInflater.from( context );
	}

	public void addItem( ForecastElement el ) {
		dataArr.add( el );
		notifyDataSetChanged();
	}

	public void addItems( ArrayList<ForecastElement> arr ) {
		dataArr.addAll( arr );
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
	public Object getItem( int position ) {
		return dataArr.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		ViewHolder holder;
		
		if ( convertView == null ) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate( R.layout.list_item_newest_forecast , null );
			
			holder.itemUserIcon = (ImageView) convertView.findViewById( R.id.item_newest_forecast_icon );
			holder.itemForecastStockName = (TextView) convertView.findViewById( R.id.item_newest_forecast_stock_name );
			holder.itemForecastStockCode = (TextView) convertView.findViewById( R.id.item_newest_forecast_stock_code );
			holder.itemForecastTime = (TextView) convertView.findViewById( R.id.item_newest_forecast_time );
			holder.itemForecastPercent = (TextView) convertView.findViewById( R.id.item_newest_forecast_percent );
			
			convertView.setTag( holder );
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ForecastElement el = dataArr.get( position );
		
		// The period gets a fixed day-unit suffix, and the stock code below drops its first
		// character.
		holder.itemForecastTime.setText( el.forecastTime + "天" );
		holder.itemForecastStockName.setText( el.stockName );
		holder.itemForecastStockCode.setText( el.stockCode.substring( 1 ) );
		// Formatted to one decimal place, so 3.14 becomes 3.1%; a percentage of exactly 0 is not
		// positive and gets the green badge.
		holder.itemForecastPercent.setText( String.format( "%.1f" , el.forecastPercent ) + "%" );
		
		if ( el.forecastPercent > 0 ) {
			holder.itemForecastPercent.setBackgroundResource( R.drawable.shape_btn_red );
		} else {
			holder.itemForecastPercent.setBackgroundResource( R.drawable.shape_btn_green );
		}
		
		// Absolute icon URLs load as given, and relative ones get
		// ConnectionManager.IMG_SERVER_HOST in front. An empty one shows the default icon, which
		// also replaces any avatar left in a recycled row.
		if ( !StringTools.isNull( el.forecastUser.iconUrl ) ) {
			if ( StringTools.isWebsite( el.forecastUser.iconUrl ) ) {
				loadImage( el.forecastUser.iconUrl , holder.itemUserIcon , imageLoadListener );
			} else {
				loadImage( ConnectionManager.IMG_SERVER_HOST + el.forecastUser.iconUrl , holder.itemUserIcon , imageLoadListener );
			}
		} else {
			holder.itemUserIcon.setImageResource( R.mipmap.def_icon );
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView itemUserIcon;
		TextView itemForecastStockName;
		TextView itemForecastStockCode;
		TextView itemForecastTime;
		TextView itemForecastPercent;
	}
	
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Collections.synchronizedList makes each add and contains call synchronized; entries are
         * only ever added here, so each URI fades in once while the class stays loaded.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap skips this block, so a failed load does not mark the URI as shown
                // and a later successful load can still fade in.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}

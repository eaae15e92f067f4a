/*
 * Backs a swipeable list of tickets with live prices; each row is a SwipeItemLayout that pairs a
 * main view with an action panel chosen by the index passed to the constructor. refresh copies new
 * prices in from a map keyed by code and flags rows whose close changed, so getView flickers their
 * change badge. The one click listener must be set through setItemExpandListener before rows are
 * built, and it finds its row through the position tag on the stick and delete views.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.ui.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MySpaceAdapter extends BaseAdapter {

	private ArrayList<TicketElement> dataArr = new ArrayList<TicketElement>();
	private LayoutInflater inflater;
	/**
	 * Picks the row variant: 0 uses the panel with stick and delete views, and any other value
	 * uses the panel without delete.
	 */
	private int index;
	private View.OnClickListener clickListener;
	private Context context;

	public MySpaceAdapter( Context context ,int index ) {
		this.context = context;
		this.index = index;
		inflater = LayoutInflater.from( context );
	}
	
	/**
	 * Returns the backing list itself, so edits made through it do not redraw the list until
	 * another method calls notifyDataSetChanged.
	 */
	public ArrayList<TicketElement> getDataSource() {
		return dataArr;
	}

	public void addItem( TicketElement el ) {
		dataArr.add( el );
		notifyDataSetChanged();
	}

	public void addItem( ArrayList<TicketElement> arr ) {
		dataArr.addAll( arr );
		notifyDataSetChanged();
	}
	
	public void clear() {
		dataArr.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first ticket whose code matches, and notifies the list even when nothing
	 * matched.
	 */
	public void delete( String code ) {
		for ( int i = 0; i < dataArr.size(); i ++ ) {
			TicketElement el = dataArr.get( i );
			if ( el.code.equals( code ) ) {
				dataArr.remove( el );
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void refresh( HashMap<String,TicketElement> hashMap ) {
		for ( TicketElement el : this.dataArr ) {
			if ( hashMap.containsKey( el.code ) ) {
				TicketElement temp = hashMap.get( el.code );
				// isChange is recomputed on every refresh and clears once a later snapshot brings
				// the same close; tickets missing from the map keep their old values and flag.
				el.isChange = (( el.close == temp.close ) ? false : true );
				el.close = temp.close;
				el.prvClose = temp.prvClose;
				el.time = temp.time;
			}
		}
		notifyDataSetChanged();
	}
	
	public void setItemExpandListener( View.OnClickListener clickListener ) {
		this.clickListener = clickListener;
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
			
			View viewMain = inflater.inflate( R.layout.list_item_myspace_ticket , null );
			View viewExpansion ;
			
			if ( index == 0 ) {
				viewExpansion = inflater.inflate( R.layout.list_item_self_stock_expansion , null );
			} else {
				viewExpansion = inflater.inflate( R.layout.list_item_self_ai_stock_expansion , null );
			}
			
			convertView = new SwipeItemLayout( viewMain, viewExpansion , null , null );
			
			holder.name 		= (TextView) 	viewMain.findViewById( R.id.item_self_stock_name );
			holder.code 		= (TextView) 	viewMain.findViewById( R.id.item_self_stock_code );
			
			holder.price 		= (TextView) 	viewMain.findViewById( R.id.item_self_stock_price );
			
			holder.time 		= (TextView) 	viewMain.findViewById( R.id.item_self_stock_time );
			holder.range 		= (TextView) 	viewMain.findViewById( R.id.item_self_stock_range );
			holder.value 		= (TextView) 	viewMain.findViewById( R.id.item_self_stock_value );
			holder.layoutRise 	= 				viewMain.findViewById( R.id.layout_rise );
			
			holder.stick 		= (TextView) 	viewExpansion.findViewById( R.id.item_self_stock_expand_stick );
			// The listener is attached only when a row is first built, so rows built before
			// setItemExpandListener keep the earlier listener.
			holder.stick.setOnClickListener( clickListener );
			
			if ( index == 0 ) {
				holder.delete = (TextView) viewExpansion.findViewById( R.id.item_self_stock_expand_delete );
				holder.delete.setOnClickListener( clickListener );
			}
			
			convertView.setTag( holder );
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TicketElement el = dataArr.get( position );
		
		holder.code.setText( el.code.substring( 1 ) );
		holder.name.setText( el.name );
		
		holder.price.setText(  String.format( "%.2f" , el.close ) );
		
		if ( !StringTools.isNull(el.time) ) {
			// time is split after its second character, so 0930 shows as 09:30; a null or empty
			// time leaves the recycled row's text unchanged.
			holder.time.setText( el.time.substring( 0 , 2 ) + ":" + el.time.substring( 2 ) );
		}
		
		float value = el.close - el.prvClose;		
		// A close below 0.00001 forces the change to zero, which sends the row to the gray branch.
		if ( el.close < 0.00001f ) {
			value = 0F;
		}
		// Percentage change: a close of 10.50 against a prvClose of 10.00 gives value 0.50 and
		// range 5.00, shown as +0.50 and +5.00% on a red badge.
		float range = 100f * value / el.prvClose;
		
		if ( value > 0F ) { 
			holder.value.setText( "+" + String.format( "%.2f" , value ) );
			holder.range.setText( "+" + String.format( "%.2f" , range ) + "%" );
			holder.layoutRise.setBackgroundResource( R.drawable.shape_btn_red );
			holder.price.setTextColor( context.getResources().getColor( R.color.color_red ) );
		} else if ( value < 0F ) {
			holder.value.setText( String.format( "%.2f" , value ) );
			holder.range.setText(  String.format( "%.2f" , range ) + "%" );
			holder.layoutRise.setBackgroundResource( R.drawable.shape_btn_green );
			holder.price.setTextColor( context.getResources().getColor( com.telvavan.app.lib.R.color.color_green ) );
		} else {
			holder.value.setText(  String.format( "%.2f" , value ) );
			holder.range.setText( String.format( "%.2f" , range ) + "%" );
			holder.layoutRise.setBackgroundResource( R.drawable.shape_btn_gray );
			holder.price.setTextColor( context.getResources().getColor( R.color.color_black ) );
		}
		
		// isChange stays set until a later refresh, so every rebind of a changed row, including
		// scrolling it back into view, restarts the flicker.
		if ( el.isChange ){
			startFlick( holder.layoutRise );
		}
		
		// The position tag tells the shared listener which row's view was pressed; delete exists
		// only when index is 0.
		holder.stick.setTag( Integer.valueOf( position ) );
		
		if ( index == 0 ) {
			holder.delete.setTag( Integer.valueOf( position ) );
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		
		public View layoutRise;
		public TextView price,name,code,value,range,time; 
		public TextView stick,delete;
		
	}
	
	private void startFlick( View view ) {
		if ( null == view ) {
			return;
		}
		// Fades from full to 40% opacity over 500 ms, then one reversed repeat restores it, so
		// each flicker lasts about a second.
		Animation alphaAnimation = new AlphaAnimation( 1, 0.4f );
		alphaAnimation.setDuration( 500 );
		alphaAnimation.setInterpolator( new LinearInterpolator() );
		alphaAnimation.setRepeatCount( 1 );
		alphaAnimation.setRepeatMode( Animation.REVERSE );
		view.startAnimation( alphaAnimation );
	}

}

/*
 * Shows incoming friend requests with the requester's avatar, nickname and note, plus an action
 * button whose label and enabled state follow the request status. On every bind the button's
 * original background and text colours are restored before the status is applied, so a recycled
 * row never keeps another row's look. The button carries its UserRequestElement as a tag for the
 * listener from setOnClickListener, which must be set before rows are built.
 */
package com.seldelor.app.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserRequestElement;
import com.seldelor.app.network.ConnectionManager;

import java.util.ArrayList;

public class NewFriendsAdapter extends ImageBaseAdapter {

	private ArrayList<UserRequestElement> dataArr = new ArrayList<UserRequestElement>();
	private LayoutInflater inflater;
	private View.OnClickListener listener;

	public NewFriendsAdapter( Context context ) {
		super( context );
		inflater = LayoutInflater.from( context );
	}
	
	public void setOnClickListener( View.OnClickListener l ) {
		this.listener = l;
	}

	public void addItem( UserRequestElement el ) {
		dataArr.add( el );
		notifyDataSetChanged();
	}

	public void addItems( ArrayList<UserRequestElement> arr ) {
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

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		ViewHolder holder;
		
		if ( convertView == null ) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate( R.layout.list_item_newfriend , null );
			
			holder.itemIcon = (ImageView) convertView.findViewById( R.id.item_icon );
			holder.itemName = (TextView) convertView.findViewById( R.id.item_name );
			holder.itemNote = (TextView) convertView.findViewById( R.id.item_note );
			
			holder.btnAction = (Button) convertView.findViewById( R.id.btn_action );
			// Attached only on first inflation; rows built earlier keep whatever listener was set
			// at that time.
			holder.btnAction.setOnClickListener( listener );
			// The button's inflated background and text colours are captured once per row so each
			// bind can put them back.
			holder.defBackground = holder.btnAction.getBackground();
			holder.defTextColors = holder.btnAction.getTextColors();
			
			convertView.setTag( holder );
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserRequestElement el = dataArr.get( position );
		
		holder.itemName.setText( el.reqUserNickName );
		holder.itemNote.setText( el.requestNote );
		
		// An absolute web address loads as given. Any other non-empty path gets
		// ConnectionManager.IMG_SERVER_HOST in front. An empty one sets the default icon, so a
		// recycled row does not show the previous avatar.
		if ( !StringTools.isNull( el.reqUserAvatars )) {
			if ( StringTools.isWebsite( el.reqUserAvatars ) ) {
				loadImage( el.reqUserAvatars , holder.itemIcon );
			} else {
				loadImage( ConnectionManager.IMG_SERVER_HOST + el.reqUserAvatars , holder.itemIcon );
			}
		} else {
			holder.itemIcon.setImageResource( R.mipmap.def_icon );
		}
		
		holder.btnAction.setTag( el );
		// This reset is needed because the last status branch clears the background and sets a
		// fixed text colour.
		holder.btnAction.setBackgroundDrawable( holder.defBackground );
		holder.btnAction.setTextColor( holder.defTextColors );
		
		// Only status 000000 leaves the button enabled. 111111 and 999999 disable it with their
		// own labels, and any other value falls through to the disabled, unstyled last label.
		if ( el.requestStatus.equalsIgnoreCase( "000000" ) ) {
				
			holder.btnAction.setEnabled( true );
			holder.btnAction.setText( "同意" );
			
		} else if ( el.requestStatus.equalsIgnoreCase( "111111" ) ) {
			holder.btnAction.setEnabled( false );
			holder.btnAction.setText( "已忽略" );
		} else if ( el.requestStatus.equalsIgnoreCase( "999999" ) ) {
			holder.btnAction.setEnabled( false );
			holder.btnAction.setText( "已拒绝" );
		} else {
			holder.btnAction.setEnabled( false );
			holder.btnAction.setText( "已同意" );
			holder.btnAction.setBackgroundResource( 0 );
			holder.btnAction.setTextColor( 0xff898989 );
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		
		public ImageView itemIcon;
		public TextView itemName,itemNote; 
		public Button btnAction;
		public Drawable defBackground;
		public ColorStateList defTextColors;
		
	}

}

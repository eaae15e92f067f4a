/*
 * Shows a screen with a header title and the right header control hidden. registerComponet binds
 * nothing, so the screen offers only its layout and header.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.view.View;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

public class NearByFriendsActivity extends LazyNavigationActivity{
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.screen_friends_nearby );
		
		registerHeadComponent();
		setHeadTitle( "附近的人" );
		getRightLayout().setVisibility( View.GONE );
		
		registerComponet();
		
	}

	
	private void registerComponet(){
		
	}
}

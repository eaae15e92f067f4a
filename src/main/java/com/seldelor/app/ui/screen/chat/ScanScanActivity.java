/*
 * Shows a screen with its layout and a header title. registerComponent is empty, so the screen
 * adds nothing beyond what the layout and header provide.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

public class ScanScanActivity extends LazyNavigationActivity{
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.screen_scan_scan );
		
		registerHeadComponent();
		setHeadTitle( "扫一扫" );
		
		registerComponent();
	}

	private void registerComponent(){
		
	}
}

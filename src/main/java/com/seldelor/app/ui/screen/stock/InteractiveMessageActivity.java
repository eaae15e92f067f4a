/*
 * Lists the current user's interactive messages kept in SQLite. loadMessage reads them on a worker
 * thread and hands the list to handler, which replaces the adapter contents on the main thread.
 * Each "interactive.notify" broadcast triggers a reload; on destroy the screen deletes the user's
 * stored messages and sends that same broadcast. Tapping a row opens the forecast details screen
 * for that message's stock and forecast.
 */
package com.seldelor.app.ui.screen.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteInteractiveObject;
import com.seldelor.app.elements.InteractiveMsgElement;
import com.seldelor.app.ui.adapters.InteractiveMessageAdapter;

import java.util.ArrayList;

public class InteractiveMessageActivity extends LazyNavigationActivity
{
	private promptBroadcastReceiver promptBR;
	private LazyApplication mApp;
	private InteractiveMessageAdapter adapter;
	private SqliteInteractiveObject sqlObj;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		mApp = (LazyApplication) getApplication();
		setContentView( R.layout.screen_interactive_message );
		
		registerHeadComponent();
		setHeadTitle( "互动消息" );
		
		sqlObj = SqliteInteractiveObject.getInstance(this);
		promptBR = new promptBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction( "interactive.notify" );
		registerReceiver(promptBR, myFilter);
		
		registerComponent();
	}
	
	@Override 
    public void onDestroy() {  
        super.onDestroy();
        
        // Unregistered before the broadcast below, so this screen does not reload in response to
        // its own notice.
        if ( promptBR != null ) unregisterReceiver( promptBR );
        // Leaving the screen clears this user's stored messages.
        sqlObj.delete( mApp.getUserElement().userId );
        
        Intent intent = new Intent( "interactive.notify" );
		mApp.sendBroadcast( intent );
    }
	
	private void registerComponent(){
		ListView list = (ListView) findViewById(R.id.interactive_list);
		adapter = new InteractiveMessageAdapter( this );
		list.setAdapter( adapter );
		list.setOnItemClickListener( new OnItemClickListener(){
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Passes the row's stock name, code and forecast id as extras to the details
				// screen.
				InteractiveMsgElement element = (InteractiveMsgElement) adapter.getItem( position );
				
				Intent intent = new Intent( InteractiveMessageActivity.this, StockForecastDetails2Activity.class );
				intent.putExtra( "stockName", element.stockName );
				intent.putExtra( "stockCode", element.stockCode );
				intent.putExtra( "forecastId", element.forecastId );
				startActivity(intent);
			}
		});
		
		loadMessage();
	}
	
	private void loadMessage(){
		//加载从sqlite中取出的对象信息
		new Thread( new Runnable(){
			@Override
			public void run(){
				// The query runs off the main thread; its result reaches the adapter only through
				// handler.
				ArrayList<InteractiveMsgElement> arr = sqlObj.select( mApp.getUserElement().userId );
				Message msg = new Message();
				msg.obj = arr;
				handler.sendMessage( msg );
			}
		}).start();
	}
	
	private Handler handler = new Handler()
	{
		public void handleMessage( Message msg )
		{
			ArrayList<InteractiveMsgElement> arr = (ArrayList<InteractiveMsgElement>)msg.obj;
			resetData( arr );
		}
	};
	
	private void resetData( ArrayList<InteractiveMsgElement> arr )
	{
		// Clearing first makes each load replace the list instead of appending to it, since
		// reloads can happen many times.
		adapter.clear();
		adapter.addItems( arr );
	}
	
	private class promptBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent) {
			if ( intent.getAction().equals( "interactive.notify" ) ) {
				loadMessage();
			}
		}
	}
}

/*
 * Shows a loading state for three seconds, then hides it and reveals the toolbar. Two timers run
 * on background threads and only post messages to mHandler, so every view change happens on the
 * main thread: message 1 every 300 ms cycles the dots text, and message 0 ends the loading state
 * and stops both timers.
 */
package com.seldelor.app.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * <p>[功能说明]:智能推荐 </p>
 */


public class IntelligenceRecommendActivity extends LazyNavigationActivity
{
	ImageView loadImg; 
	TextView loadTxt;
	Timer timerStr;
	Timer timer;
	int index = 0;
	String[] loadingTexts ={"请稍等.","请稍等..","请稍等..."};
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.screen_intelligence_recommend );
		
		registerHeadComponent();
		setHeadTitle( "智能选股" );
		getToolBar().setVisibility(View.GONE);
		
		registerComponent();
	}
	
	@Override
	public void onDestroy()
	{
		if( timer != null )
			timer.cancel();
		if( timerStr != null )
			timerStr.cancel();
		// Drops any queued message 0 or 1 so none reaches the views after destroy.
		mHandler.removeCallbacksAndMessages( null );
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
			case 0:
				timer.cancel();
				timerStr.cancel();
				loadImg.setVisibility(View.GONE);
				loadTxt.setVisibility(View.GONE);
				getToolBar().setVisibility(View.VISIBLE);
				break;
			// The index wraps after the third text: 0, 1 and 2 show one to three dots, then 3
			// resets to 0, so the text repeats every 900 ms.
			case 1:
				if(index <=2 )
					loadTxt.setText(loadingTexts[index]);
				else
				{
					index = 0;
					loadTxt.setText(loadingTexts[index]);
				}
				index++;
				break;
			}
		}
	};
	
	private void registerComponent()
	{
		loadImg = (ImageView) findViewById(R.id.img_loading);
		loadTxt = (TextView) findViewById(R.id.tv_loading);
		
		//启动定时器，延迟三秒后执行
		timer = new Timer();
		// One-shot timer: after 3000 ms it posts message 0, which cancels this timer and timerStr.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
	    },3000);
		
		//循环执行 时间间隔 300毫秒   提示文字刷新显示
		timerStr = new Timer();
		// Zero delay shows the first text immediately, then every 300 ms after.
		timerStr.schedule( new TimerTask(){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
	    }, 0, 300);
	}
}

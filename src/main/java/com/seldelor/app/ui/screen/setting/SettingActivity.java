/*
 * Builds the settings screen: rows that open notification settings, help and about screens, a
 * share sheet, a version check and a logout sheet. Network replies come back through
 * onNetworkAction, keyed by command code: 1000 is read as a version-check reply and 2041 as a
 * reply to saving a user setting. Sharing sets chooseTaskId before handing off to ShareUtils; two
 * options report the task status right away, the others wait for the "task_share_success"
 * broadcast handled by the inner receiver. The receiver is registered in onCreate and unregistered
 * in onDestroy, which also dismisses a showing share popup.
 */
package com.seldelor.app.ui.screen.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.base.ActivityController;
import com.telvavan.app.lib.service.DownloadService;
import com.telvavan.app.lib.ui.view.PopupDialogSheet;
import com.telvavan.app.lib.ui.view.PopupDialogSheet.OnItemClickListener;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.VersionElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.CheckVersionResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.ui.screen.user.VersionCheckActivity;
import com.seldelor.app.utils.ShareUtils;

public class SettingActivity extends LazyNavigationActivity
{
	/**
	 * Built lazily on the first share tap and reused afterwards, so it may still be null in
	 * onDestroy.
	 */
	private PopupWindow 					sharePopup;
	private LazyApplication 				mApp;
	private TaskShareBroadcastReceiver 		receiver;
	
	/**
	 * Task id of the most recently tapped share option, read later by the broadcast receiver when
	 * a share succeeds.
	 */
	private String 					chooseTaskId = "";
	/**
	 * Pending setting name and value from updateConfigAction, written to the local store only when
	 * the save reply succeeds; a second call before the reply replaces them.
	 */
	private String 					configName;
	private String 					configValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_setting);
		
		mApp = (LazyApplication) getApplication();
		registerHeadComponent();
		setHeadTitle("设置");
		getRightLayout().setVisibility( View.GONE );
		
		registerComponent();
		
		// Prepares the share content once, before any share option can be tapped, so the share
		// helpers called from shareListener have a message to send.
		ShareUtils.initShareMessage( mApp, this, "http://mobile.example", ConnectionManager.IMG_SERVER_HOST + "media/icon/ic_launcher.png", getResources().getString(com.telvavan.app.lib.R.string.app_name), 
				"我在" + getResources().getString( com.telvavan.app.lib.R.string.app_name) + "玩模拟炒股赢了好多玩币，涨了好多知识" );
		
		//监听分享成功，通知后台
		receiver = new TaskShareBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction( "task_share_success" );
		// Paired with the unregister in onDestroy so the receiver does not outlive the activity.
		registerReceiver(receiver, myFilter);
	}
	
	@Override
	public void onDestroy() {
		// Dismissing here keeps the popup window from outliving the activity's window.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		if( receiver != null ) unregisterReceiver( receiver );
		super.onDestroy();
	}
	
	private void registerComponent()
	{
		View layoutNotify = findViewById( R.id.layout_notify );
		layoutNotify.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view )
			{
				startActivity( NotifySettingActivity.class );
			}
		});
		
		View layoutShare = findViewById( R.id.layout_share );
		layoutShare.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View v )
			{
				showShareDialog();
			}
		});
		
		TextView tvVersion = (TextView) findViewById( R.id.tv_version );
		tvVersion.setText( "v"+ DeviceUtil.getVersionName( this ) );
		
		View layoutVersion = findViewById( R.id.layout_version );
		layoutVersion.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view )
			{
				onCheckVersion();
			}
		});
		
		View layoutHelp = findViewById( R.id.layout_help );
		layoutHelp.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view )
			{
				startActivity( HelpActivity.class );
			}
		});
		
		View layoutAbout = findViewById( R.id.layout_about );
		layoutAbout.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view )
			{
				startActivity( AboutUsActivity.class );
			}
		});
		
		View layoutExit = findViewById( R.id.layout_exit );
		layoutExit.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View view )
			{
				showSheetMenu();
			}
		});
	}
	
	private void onCheckVersion()
	{
		// The reply arrives in onNetworkAction with command 1000.
		ConnectionManager.getInstance().requestCheckVersion( "Android", true, this );
	}
	
	private void showSheetMenu()
	{
		// The sheet has one item, so position 0 is the only choice and it triggers logout.
		PopupDialogSheet menu = new PopupDialogSheet( this );
		menu.addItem( "退出登录", true );
		menu.setTip( "退出后不会删除任何历史数据，下次登录依然可以使用" );
		menu.setOnItemClickListener( new OnItemClickListener(){
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				if( position == 0 )
				{
					onExitAction();
				}
			}
		});
		menu.show();
	}
	
	private void onExitAction()
	{
		// The logout request goes out first, then the auto-login flag is stored as "false" and
		// saved before the connection is dropped, so the stored flag already reads false when the
		// app restarts.
		ConnectionManager.getInstance().requestLogout( false, this );
		
		LazyApplication mApp = (LazyApplication) getApplication();
		mApp.getDBMrg().addParam( "User_AutoLogin", "false" );
		mApp.getDBMrg().save();
		mApp.disconnect();
		
		// Closes every tracked activity, including this one, before the front screen is launched
		// again.
		ActivityController.finishAll();
		restartApplication();
	}
	
	private void updateConfigAction( String configName, String configValue )
	{
		// Kept in fields because onNetworkAction writes these stored values to the local store,
		// not values taken from the reply.
		this.configName = configName;
		this.configValue = configValue;
		
		ConnectionManager.getInstance().requestSaveUserConfig( configName, configValue, false, this );
	}
	
	@Override
	protected void onNetworkAction( int cmd, Response response )
	{
		// Version-check reply: status 0 means success, and an update is offered only when the
		// server's version code is higher than the installed one, e.g. installed 12 and server 13
		// opens VersionCheckActivity with the element as the "version" extra, while installed 13
		// and server 13 shows the up-to-date toast.
		if( cmd == 1000 )
		{
			CheckVersionResponse resp = (CheckVersionResponse) response;
			if( resp.getStatusCode() == 0 )
			{
				int verCode = DeviceUtil.getVersionCode( this );
				if( verCode < resp.verEl.vercode )
				{
					startActivity( VersionCheckActivity.class, "version", resp.verEl );
					// Replaces the default transition so the version screen slides in from the
					// top.
					this.overridePendingTransition( R.anim.in_from_top , R.anim.out_to_bottom );
				}
				else showToast( "当前已是最新版本" );
			}
			else showToast( resp.getMsg() );
		}
		else if( cmd == 2041 )
		{
			// Setting-save reply: on status 0 the pending pair from updateConfigAction is copied
			// into the local store and saved; on failure nothing is stored and the server message
			// is shown.
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if( resp.getStatusCode() == 0 )
			{
				mApp.getDBMrg().addParam( this.configName, this.configValue );
				mApp.getDBMrg().save();
			}
			else showToast( resp.getMsg() );
		}
	}
	
	/**
	 * 分享至
	 */
	private void showShareDialog() {
		// The popup and its four click handlers are built once; later calls only reshow it.
		if( sharePopup == null ) {
			View popupWindowView = inflate( R.layout.share_selected_popup );
			// Passing true makes the popup focusable; together with a background drawable and
			// outside touch, a touch outside it or the back key dismisses it.
			sharePopup = new PopupWindow( popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			sharePopup.setAnimationStyle(R.style.photo_catalog_show);
			sharePopup.setBackgroundDrawable(new BitmapDrawable());
			sharePopup.setOutsideTouchable(true);
			sharePopup.setOnDismissListener( new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the dimming applied below, however the popup was closed.
					DeviceUtil.setWindonwAlpha(SettingActivity.this, 1.0f);
				}
			});
			
			View v = popupWindowView.findViewById(R.id.qq_hy_layout);
			v.setOnClickListener( shareListener );
			
			v = popupWindowView.findViewById(R.id.qq_kj_layout);
			v.setOnClickListener( shareListener );
			
			v = popupWindowView.findViewById(R.id.wx_hy_layout);
			v.setOnClickListener( shareListener );
			
			v = popupWindowView.findViewById(R.id.wx_pyq_layout);
			v.setOnClickListener( shareListener );
		}
		
		// Guards against showing the same popup twice; the window is dimmed to 0.6 only while it
		// is shown.
		if( !sharePopup.isShowing() ) {
			DeviceUtil.setWindonwAlpha(this, 0.6f);
			sharePopup.showAtLocation( getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 分享操作监听
	 */
	private OnClickListener shareListener = new OnClickListener() {
		@Override
		public void onClick( View v ) {
			// Each option records its task id before sharing so the broadcast receiver reports the
			// right one. Ids 3 and 2 also report the status at once without waiting for the
			// success broadcast; ids 1 and 4 rely on the broadcast alone.
			switch ( v.getId() ) {
			case R.id.wx_pyq_layout:
				chooseTaskId = "1";
				ShareUtils.shareToFriendCircle( mApp );
				break;
			case R.id.wx_hy_layout:
				chooseTaskId = "4";
				ShareUtils.shareToWenChat( mApp );
				break;
			case R.id.qq_hy_layout:
				chooseTaskId = "3";
				ShareUtils.shareToQQWeb( SettingActivity.this, mApp );
				ConnectionManager.getInstance().requestSaveActivityTaskStatus( chooseTaskId, false, SettingActivity.this );
				break;
			case R.id.qq_kj_layout:
				chooseTaskId = "2";
				ShareUtils.shareToZoneWeb( SettingActivity.this, mApp );
				ConnectionManager.getInstance().requestSaveActivityTaskStatus( chooseTaskId, false, SettingActivity.this );
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Shows a full-screen update prompt with the version name and description; download starts the
	 * download service with the element's softurl and closes the prompt, cancel only closes it.
	 */
	protected void showUpdateDialog( final VersionElement verEl )
	{
		View popupWindView = inflate( R.layout.popup_check_version );
		final PopupWindow popupWindow = new PopupWindow( popupWindView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true );
		popupWindow.setOnDismissListener( new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
		
		TextView versionName = (TextView) popupWindView.findViewById( R.id.check_version_new_version );
		versionName.setText( verEl.vername );
		
		TextView versionContent = (TextView) popupWindView.findViewById( R.id.check_version_content );
		versionContent.setText( verEl.descrip );
		
		TextView downloadBtn = (TextView) popupWindView.findViewById( R.id.check_version_download );
		downloadBtn.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				onStartDownload( verEl.softurl );
				popupWindow.dismiss();
			}
		});
		
		TextView cancelBtn = (TextView) popupWindView.findViewById( R.id.check_version_cancel );
		cancelBtn.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				popupWindow.dismiss();
			}
		});
		
		// Skips showing while the activity is finishing, so the popup is not attached to a closing
		// window.
		if( !isFinishing() )
			popupWindow.showAtLocation( getWindow().getDecorView(), Gravity.CENTER, 0, 0 );
	}
	
	private void onStartDownload( String url )
	{
		// The service gets the file URL plus the app name and description as extras.
		Intent intent = new Intent( this, DownloadService.class );
		intent.putExtra( "url", url );
		intent.putExtra( "name", getResources().getString( com.telvavan.app.lib.R.string.app_name ) );
		intent.putExtra( "descrip" , getResources().getString(R.string.app_descrip ) );
		startService( intent );
		showToast( "开始下载..." );
	}
	
	private void restartApplication()
	{
		Intent intent = new Intent( this, com.seldelor.app.client.AppFrameActivity.class );
		// With an existing AppFrameActivity in the stack, the activities above it are cleared and
		// it comes to the front.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
	}
	
	/**
	 * 分享成功后通知后台
	 */
	private class TaskShareBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context content, Intent intent) {
			// Reports the task id of the share option tapped last, once a success broadcast
			// arrives.
			if ( intent.getAction().equals( "task_share_success" ) ) {
				//活动反馈请求
				ConnectionManager.getInstance().requestSaveActivityTaskStatus( chooseTaskId, false, SettingActivity.this );
			}
		}
	}
}

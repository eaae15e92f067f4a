/*
 * Shows a web page in a WebView and offers a share popup whose choices record a task reward. The
 * page URL comes from the launching intent; the popup opens by itself the first time the window
 * gains focus, and again from the header's right button. Each popup choice sets chooseTaskId
 * before sharing. The QQ choices record the reward and task status at once, while the WeChat
 * choices leave that to a "task_share_success" broadcast, whose receiver reads chooseTaskId as it
 * is at that moment. The receiver is registered in onCreate and removed in onDestroy, which also
 * dismisses the popup.
 */
package com.seldelor.app.ui.game.simulaition;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.WebLinkUtil;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.html.WebClientObject;
import com.seldelor.app.utils.ShareUtils;

/**
 *	模拟炒股分享，用于任务领取
 */
public class SimulationWebShareActivity extends LazyNavigationActivity{
	private WebView mWebView;
	private LazyApplication mApp;
	private String url = "http://203.0.113.10:5080/supplierManager/";
	/**
	 * Empty until a popup option is clicked; a broadcast that arrives before any click sends this
	 * empty id to the server.
	 */
	private String chooseTaskId = "";
	/**
	 * Makes the focus handler open the popup only once for each activity instance.
	 */
	private boolean isFirst=true;
	private TaskShareBroadcastReceiver receiver;
	private PopupWindow sharePopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LazyApplication)getApplication();
		// Replaces the initial value; without a "url" extra this is null, and that null is what
		// loadUrl and the link handler receive.
		url = getIntent().getStringExtra("url");
		
		setContentView(R.layout.screen_webview_url);
		registerHeadComponent();
		setRighImage(R.mipmap.share_ic);
		setHeadTitle("正在加载...");
		registerComponent();
		
		// Share title, text, icon and link are set once here, because the share calls in the click
		// listener pass no content of their own.
		ShareUtils.initShareMessage(mApp, this, 
				"http://mobile.example", 
				ConnectionManager.IMG_SERVER_HOST + "media/icon/ic_launcher.png", 
				getResources().getString(com.telvavan.app.lib.R.string.app_name), 
				"我在"+ getResources().getString(com.telvavan.app.lib.R.string.app_name)+"玩模拟炒股赢了好多玩币，涨了好多知识");
		
		// Registered for the whole life of the activity and paired with the unregister call in
		// onDestroy.
		receiver = new TaskShareBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();    
		myFilter.addAction("task_share_success");
		registerReceiver(receiver, myFilter);
	}
	
	@Override
	public void onDestroy() {
		if(sharePopup!=null && sharePopup.isShowing()){
			sharePopup.dismiss();
		}
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onRightAction(){
		showShareDialog();
	}
	
	private class TaskShareBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			// The filter holds only this action, so this check passes for every broadcast the
			// receiver gets.
			if(intent.getAction().equals("task_share_success")){
				//分享成功
				SqliteAccountObject.getInstance(SimulationWebShareActivity.this).updateTimes(mApp.getUserElement().userId, 2.0f);
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false,SimulationWebShareActivity.this);
			}
		}
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void registerComponent() {
		mWebView = (WebView) findViewById(R.id.web_view);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to WebLinkUtil along with the starting URL, and returning
				// true stops the WebView from loading the link itself.
				WebLinkUtil.open(view, SimulationWebShareActivity.this.url, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Opened on every page start and closed in onPageFinished with the same argument,
				// so each navigation shows the dialog only while it loads.
				showProgressDialog(100);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				closeProgressDialog(100);
				view.loadUrl("javascript:init();");	//网页加载完成后，调用js的初始化
				view.requestFocus();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Replaces the loading text set in onCreate with the page's own title.
				setHeadTitle(title);
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);// 设置启用H5离线存储
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		// Nothing is cached, so every load goes back to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Exposes WebClientObject to page scripts as WebViewFunc; it is added before loadUrl so
		// the first page can already use it.
		mWebView.addJavascriptInterface(new WebClientObject(this),"WebViewFunc");
		
		mWebView.loadUrl(url);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Waiting for focus means the decor view is attached before showAtLocation needs it; later
		// focus changes do nothing.
		if(hasFocus&&isFirst){
			isFirst=false;
			showShareDialog();
		}
	}
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// chooseTaskId is set before sharing so that a later success broadcast reports the
			// option chosen here.
			switch (v.getId()) {
			case R.id.wx_pyq_layout://微信-朋友圈
				chooseTaskId = "1";
				ShareUtils.shareToFriendCircle(mApp);
				break;
			case R.id.wx_hy_layout://微信-好友
				chooseTaskId = "4";
				ShareUtils.shareToWenChat(mApp);
				break;
			case R.id.qq_hy_layout://QQ好友
				chooseTaskId = "3";
				ShareUtils.shareToQQWeb(SimulationWebShareActivity.this,mApp);
				// The QQ cases record the reward and save the task status right after starting the
				// share, not on the broadcast.
				SqliteAccountObject.getInstance(SimulationWebShareActivity.this).updateTimes(mApp.getUserElement().userId,2.0f);//todo 还不可以确定是否成功领取
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false,SimulationWebShareActivity.this);
				break;
			case R.id.qq_kj_layout://QQ空间
				chooseTaskId = "2";
				ShareUtils.shareToZoneWeb(SimulationWebShareActivity.this,mApp);
				SqliteAccountObject.getInstance(SimulationWebShareActivity.this).updateTimes(mApp.getUserElement().userId,2.0f);//todo 还不可以确定是否成功领取
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false,SimulationWebShareActivity.this);
				break;
			}
		}
	};
		
	private void showShareDialog() {
		// The popup is built once and reused, so the click listeners and the hint visibility are
		// only set on this first build.
		if(sharePopup==null){
			View popupWindowView = inflate(R.layout.share_selected_popup);
			//实例化一个PopuWindow
			sharePopup=new PopupWindow(popupWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			//弹出动画
			sharePopup.setAnimationStyle(R.style.photo_catalog_show);
			sharePopup.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句
			sharePopup.setOutsideTouchable(true);// 点击外面的控件也可以使得PopUpWindow dimiss
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					DeviceUtil.setWindonwAlpha(SimulationWebShareActivity.this, 1.0f);
				}
			});
			
			View v;
			v = popupWindowView.findViewById(R.id.qq_hy_layout);
			v.setOnClickListener(this.shareListener);
			v = popupWindowView.findViewById(R.id.qq_kj_layout);
			v.setOnClickListener(this.shareListener);
			v = popupWindowView.findViewById(R.id.wx_hy_layout);
			v.setOnClickListener(this.shareListener);
			v = popupWindowView.findViewById(R.id.wx_pyq_layout);
			v.setOnClickListener(this.shareListener);
			popupWindowView.findViewById(R.id.share_hint).setVisibility(View.VISIBLE);
		}
		// The window is dimmed to 0.6 only when the popup is not already showing; the dismiss
		// listener sets it back to 1.0.
		if(!sharePopup.isShowing()){
			DeviceUtil.setWindonwAlpha(this, 0.6f);
			sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
		}
	}
}

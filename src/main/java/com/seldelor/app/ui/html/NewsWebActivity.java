package com.seldelor.app.ui.html;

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
import com.telvavan.app.lib.utils.StringTools;
import com.telvavan.app.lib.utils.WebLinkUtil;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.screen.chat.ForwardActivity;
import com.seldelor.app.utils.ShareUtils;

public class NewsWebActivity extends LazyNavigationActivity {

	private LazyApplication mApp;
	private WebView mWebView;
	private PopupWindow sharePopup;
	/**
	 * Replaced by the intent extra in onCreate; the default instance exists only until then.
	 */
	private MsgElement msgElement = new MsgElement();
	private TaskShareBroadcastReceiver receiver;
	/**
	 * Task id of the last external share chosen, sent when the success broadcast arrives; it stays
	 * empty if no share was picked.
	 */
	private String chooseTaskId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (LazyApplication) getApplication();
		msgElement = (MsgElement) getIntent().getSerializableExtra(
				"msgEl");
		setContentView(R.layout.screen_webview_url);

		registerHeadComponent();
		getRightImg().setImageResource(R.mipmap.share_ic);
		setHeadTitle("正在加载...");

		// Share content is prepared before the popup can open, using counterId, an icon URL on the
		// image server host, the app name and a fixed text.
		ShareUtils.initShareMessage(
				mApp,
				this,
				msgElement.counterId,
				ConnectionManager.IMG_SERVER_HOST+"media/icon/ic_launcher.png",
				getResources().getString(
						com.telvavan.app.lib.R.string.app_name),
				"投顾公司给我推送的资讯消息，现在分享给你了。赶紧看一看 抓住下一波大行情！");
		
		receiver = new TaskShareBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("task_share_success");
		registerReceiver(receiver, myFilter);

		registerComponent();
	}

	@Override
	public void onDestroy() {
		// Dismisses a popup that is still showing so it is not left attached to the finishing
		// window.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackAction() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackAction();
		}
	}
	
	@Override
	public void onRightAction() {
		showShareDialog();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void registerComponent() {
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link the page follows goes to WebLinkUtil.open together with the start
			// address. Returning true stops the WebView from loading the link by itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 首页地址，与 registerComponent 末尾加载的相同
				String start = StringTools.isWebsite(msgElement.counterId) ? msgElement.counterId : "http://" + msgElement.counterId;
				WebLinkUtil.open(view, start, url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Progress dialog id 100 spans each page load; onPageFinished closes it with the
				// same id.
				showProgressDialog(100);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgressDialog(100);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setHeadTitle(title);
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
														
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		// A wide viewport with overview mode lays the page out at its own width and scales it to
		// fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Page scripts reach the annotated methods of WebClientObject through the global name
		// WebViewFunc.
		mWebView.addJavascriptInterface(new WebClientObject(this),
				"WebViewFunc");

		if (StringTools.isWebsite(msgElement.counterId)) {
			mWebView.loadUrl(msgElement.counterId);
		} else {
			mWebView.loadUrl("http://" + msgElement.counterId);
		}
	}

	/**
	 * The popup is inflated once and kept. Each show dims the window to 0.6 alpha, and the dismiss
	 * listener restores 1.0 however the popup closes. A call made while the popup is showing does
	 * nothing.
	 */
	private void showShareDialog() {
		if (sharePopup == null) {
			View popupWindowView = inflate(R.layout.share_news_selected_popup);
			sharePopup = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			sharePopup.setAnimationStyle(R.style.photo_catalog_show);
			// A background drawable is set so that touches outside the popup can dismiss it.
			sharePopup.setBackgroundDrawable(new BitmapDrawable());

			sharePopup.setOutsideTouchable(true);
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					DeviceUtil.setWindonwAlpha(NewsWebActivity.this, 1.0f);
				}
			});
			
			View v = popupWindowView.findViewById(R.id.friends_layout);
			v.setOnClickListener(shareListener);

			v = popupWindowView.findViewById(R.id.wx_py_layout);
			v.setOnClickListener(shareListener);

			v = popupWindowView.findViewById(R.id.wx_pyq_layout);
			v.setOnClickListener(shareListener);
		}

		if (!sharePopup.isShowing()) {
			DeviceUtil.setWindonwAlpha(this, 0.6f);
			sharePopup.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Forwarding to friends starts ForwardActivity with request code 256; onActivityResult
			// shows a toast only when it returns result 512.
			case R.id.friends_layout:
				startActivityForResult(ForwardActivity.class, "msgEl",
						msgElement, 256);
				sharePopup.dismiss();
				break;
			case R.id.wx_py_layout:
				// Task ids "4" and "1" tag the two external share targets and are kept until the
				// success broadcast arrives.
				chooseTaskId = "4";
				ShareUtils.shareToWenChat(mApp);
				sharePopup.dismiss();
				break;
			case R.id.wx_pyq_layout:
				chooseTaskId = "1";
				ShareUtils.shareToFriendCircle(mApp);
				sharePopup.dismiss();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 256
				&& resultCode == 512) {
			showToast("转发成功");
		}
	}
	
	private class TaskShareBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reports the last chosen task id with the flag false; the receiver stays registered
			// until onDestroy.
			if (intent.getAction().equals("task_share_success")) {
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId, false, NewsWebActivity.this);
			}
		}
	}
	
}

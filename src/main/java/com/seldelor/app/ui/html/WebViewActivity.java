/*
 * Displays the page whose address comes in the intent's "url" extra. Links the page follows stay
 * inside this WebView, and the page's title goes into the header.
 */
package com.seldelor.app.ui.html;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

/**
 * 通用网页：加载 intent 中 "url" 指定的地址（广告、资讯、协议等），标题取网页标题
 */
public class WebViewActivity extends LazyNavigationActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_webview_url);

		registerHeadComponent();
		setHeadTitle("正在加载...");

		registerComponent(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackAction() {
		// Back steps through the page history first and leaves the screen only when there is
		// nothing to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackAction();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void registerComponent(String url) {
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps link navigation in this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On a certificate error the load is cancelled, so that page stays unloaded.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The same id, 100, pairs this dialog with the close in onPageFinished.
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
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		// Pages are always fetched from the network, never from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		// A wide viewport with overview mode lays the page out at its own width and scales it to
		// fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView.loadUrl(url);
	}
}

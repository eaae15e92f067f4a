/*
 * Modal agreement popup with two panels, each a WebView loading an HTML page. Both panels start
 * hidden behind a progress layout until the first page reports full progress. Declining the first
 * panel swaps to the second. Declining the second closes with code 409, while accepting either
 * records Install_First as "false" through saveState and closes with code 512. The back key is
 * ignored, so one of these buttons must end the screen.
 */
package com.norvoto.app.ui.popup;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvavan.app.lib.base.BaseActivity;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.R;
import com.norvoto.app.ui.html.WebViewActivity;

/**
 * 法律
 */
public class AppPrivacyActivity extends BaseActivity {

	// 布局
	private RelativeLayout content01Layout, content02Layout;
	/**
	 * Loading indicator shown until the first WebView reaches 100 percent; nothing tied to the
	 * second WebView hides it.
	 */
	private LinearLayout progressLayout;
	
	/**
	 * Application object, cached in onCreate before registerComponent so that saveState can reach
	 * the DB manager.
	 */
	private LazyApplication mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_transparent_privacy);
		
		mApp = (LazyApplication) getApplication();
		
		// 配置组件
		registerComponent();
		transparentBar();
	}
	
	/**
	 * 配置组件
	 */
	private void registerComponent() {
		// INVISIBLE rather than GONE keeps each panel's space in the layout while it is hidden.
		content01Layout = (RelativeLayout) findViewById(R.id.privacy_content_01_layout);
		content01Layout.setVisibility(View.INVISIBLE);
		
		content02Layout = (RelativeLayout) findViewById(R.id.privacy_content_02_layout);
		content02Layout.setVisibility(View.INVISIBLE);
		
		progressLayout = (LinearLayout) findViewById(R.id.privacy_progress_layout);
		progressLayout.setVisibility(View.VISIBLE);
		
		// Only the first panel's chrome client reveals anything; the second panel becomes visible
		// solely through the first panel's decline button.
		registerContent01();
		registerContent02();
	}
	
	/**
	 * 内容 1
	 */
	private void registerContent01() {
		// 协议内容
        WebView mWebView = (WebView) findViewById(R.id.privacy_web_01);
        mWebView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// A link tapped inside the agreement opens in a separate WebViewActivity, and
            	// returning true keeps this WebView on the agreement page.
            	startActivity(WebViewActivity.class, "url", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
                // On a certificate error the load is cancelled instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	// The progress dialog opened here is closed in onPageFinished with the same
            	// argument 100, so the two calls stay paired.
            	showProgressDialog(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	closeProgressDialog(100);
            }
        });
        
        // 加载进度
        mWebView.setWebChromeClient(new WebChromeClient() {
        	
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	// Only full progress reveals the first panel and removes the progress layout. Any
            	// lower value is just logged: 60 prints the loading message and leaves the panel
            	// hidden.
            	if (newProgress == 100) {
            		content01Layout.setVisibility(View.VISIBLE);
            		progressLayout.setVisibility(View.GONE);
            	} else {
            		System.out.println("-----网页正在加载-----" + newProgress);
            	}
            }
        });
        
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);// 设置DOM存储空间
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false); // 不保存表单数据
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setNeedInitialFocus(false); // 当webview调用requestFocus时为webview设置节点
        // LOAD_NO_CACHE makes each opening fetch the agreement afresh instead of reading the
        // WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件
		settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        
        // 加载服务协议HTML
        mWebView.loadUrl("http://web.app-host.example/privacy_jj/agreement-win.html");
		
		findViewById(R.id.privacy_no_01).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining the first agreement does not close the popup; it hides panel one and
				// shows panel two, whose own buttons then decide.
				content01Layout.setVisibility(View.GONE);
				content02Layout.setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.privacy_yes_01).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 记录已同意状态
				saveState();
				// saveState runs before onBackAction, so consent is recorded before the popup
				// closes.
				onBackAction(512);
			}
		});
	}
	
	/**
	 * 内容 2
	 */
	private void registerContent02() {
		// 声明内容
		WebView mWebView = (WebView) findViewById(R.id.privacy_web_02);
        // Uses the same link, certificate and progress-dialog handling as the first panel, but
        // sets no chrome client, so loading this page never changes any layout visibility.
        mWebView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	startActivity(WebViewActivity.class, "url", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            	showProgressDialog(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	closeProgressDialog(100);
            }
        });
        
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);// 设置DOM存储空间
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false); // 不保存表单数据
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setNeedInitialFocus(false); // 当webview调用requestFocus时为webview设置节点
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件
		settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        
        // 加载声明HTML
        mWebView.loadUrl("http://web.app-host.example/privacy_jj/agreement-notice.html");
		
		findViewById(R.id.privacy_no_02).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining the second notice closes with 409 without calling saveState, so
				// Install_First is left unchanged.
				onBackAction(409);
			}
		});
		
		findViewById(R.id.privacy_yes_02).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 记录已同意状态
				saveState();
				// Same path as accepting the first panel: saveState sets Install_First to "false"
				// and calls save on the DB manager, then the popup closes with 512.
				onBackAction(512);
			}
		});
	}
	
	/**
	 * 记录状态
	 */
	private void saveState() {
		// 首次安装程序
		mApp.getDBMrg().addParam("Install_First", "false");//第一次安装程序
		
		// 保存
		mApp.getDBMrg().save();
	}
	
	/**
	 * Empty, so the back key does nothing and the user must accept or decline.
	 */
	@Override
	public void onBackPressed() {
		
	}
}

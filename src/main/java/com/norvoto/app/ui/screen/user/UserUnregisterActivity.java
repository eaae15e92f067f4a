/*
 * Shows the account deregistration notice in a WebView loaded from the "url" Intent extra, with a
 * button that opens UserUnregisterUploadActivity. Links followed inside the page are not loaded in
 * place; each one opens a new WebViewActivity. A progress dialog covers each page load, and the
 * WebView is made visible once progress reaches 100.
 */
package com.norvoto.app.ui.screen.user;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.ui.html.WebViewActivity;

/**申请注销账户
 */
public class UserUnregisterActivity extends TLazyNavigationActivity{

    private String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set; it is used once, by loadUrl at the end of registerView.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.screen_user_unregister);
        registerHeadComponent();
        setHeadTitle("申请注销账户");
        setLeftLabel("");
        registerView();
    }

    private void registerView(){
        final WebView mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                startActivity(WebViewActivity.class, "url", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate fails validation
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The same 100 is passed to closeProgressDialog in onPageFinished, which pairs the
                // two calls.
                showProgressDialog(100);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                closeProgressDialog(100);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                // The view is shown only at full progress, so a page still loading is not
                // displayed half drawn.
                if (newProgress == 100) {
                    mWebView.setVisibility(View.VISIBLE);
                } else {
                    System.out.println("-----网页正在加载-----" + newProgress);
                }
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Form entries typed into the page are not remembered by the WebView.
        settings.setSaveFormData(false);// 不保存表单数据
        // JavaScript and DOM storage are both turned on so that scripted page content can run.
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(false);
        // Every load goes to the network and ignores cached copies, so the notice is always
        // current.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        // SINGLE_COLUMN together with wide viewport and overview mode fits the page to the screen
        // width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(url);

        findViewById(R.id.unregister_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserUnregisterUploadActivity.class);
            }
        });
    }
}

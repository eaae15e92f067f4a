/*
 * Shows a member-service web page in a WebView with a navigation bar and a buy button. The page
 * address comes from the intent's "url" extra, or CommuConst.centerUrl when it is empty, and is
 * loaded with the user id appended. Link taps are handed to WebLinkUtil instead of loading in
 * place, page titles replace the bar title, and a PayBridge object is exposed to the page's
 * JavaScript. The buy button text depends on the user's service tags, and the back action walks
 * the WebView history before closing.
 */
package com.norvoto.app.ui.html;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.toolkit.StringUtils;
import app.ui.web.bridge.PayBridge;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.network.CommuConst;
import com.telvavan.app.lib.utils.WebLinkUtil;
import com.dorsalin.game.engine.ui.client.R;

public class CenterWebActivity extends LazyNavigationActivity {

    /**
     * 加载页面
     */
    public WebView webView;

    /**
     * 加载地址
     */
    public String url = "";

    public LazyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) this.getApplication();

        // Field assignment; the WebViewClient callbacks below receive their own url parameter, so
        // they reach this field through CenterWebActivity.this.url.
        this.url = this.getIntent().getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            this.url = CommuConst.centerUrl;
        }

        this.setContentView(R.layout.screen_webview_center);

        this.initNavigationBar();
        // The right button calls onRightClick, which closes the screen directly without going back
        // through page history.
        this.setRightText("关闭");
        this.setNavigationTitle("会员服务");

        this.initWebView();
    }

    @Override
    public void onRightClick() {
        super.closeActivity();
    }

    /**
     * 初始化web页面
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView() {
        this.webView = (WebView) this.findViewById(R.id.web_view);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Passes both the page's base address and the tapped link, and returning true
                // stops the WebView from loading the link itself.
                WebLinkUtil.open(view, CenterWebActivity.this.url, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with hideLoading in onPageFinished, using the same value 100.
                CenterWebActivity.this.showLoading(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CenterWebActivity.this.hideLoading(100);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling drops the load of any page with a certificate error instead of
                // proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the initial "会员服务" title once the page reports its own.
                CenterWebActivity.this.setNavigationTitle(title);
            }

            //获取网页加载的进度
            @Override
            public void onProgressChanged(WebView view, int i) {
                if (i == 100) {
                    System.out.println("------网页加载完成-----");
                } else {
                    System.out.println("-----网页正在加载-----" + i);
                }
            }

        });

        //设置webView的一些基本属性
        WebSettings settings = this.webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSaveFormData(false);// 设置是否保存表单数据
        settings.setJavaScriptEnabled(true);// 设置是否启用支持 JavaScript
        settings.setNeedInitialFocus(false);//不需要获取焦点
        // Each load fetches from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);   // 缓存加载策略
        settings.setSupportZoom(true);  // 支持缩放
        settings.setBuiltInZoomControls(false); // 设置是否显示缩放按钮
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 宽度主要取决于容器宽度

        // Page scripts can reach this bridge under the name "PayJSFunc"; it needs JavaScript
        // enabled above.
        this.webView.addJavascriptInterface(new PayBridge(this), "PayJSFunc");
        // For example, a base address with user id 42 becomes the address plus "?userId=42".
        String newUrl = this.url + "?userId=" + this.app.getUserInfo().userId;
        System.out.println("------------" + newUrl);
        this.webView.loadUrl(newUrl);

        TextView textView = findViewById(R.id.center_to_buy);
        // Exactly two tags that are EMULATE and AI give the upgrade text; two other tags keep the
        // layout's text; any other count, including zero, gives the renew text.
        if (this.app.getUserInfo().tags.size() == 2) {
            if (this.app.getUserInfo().tags.contains("EMULATE") && this.app.getUserInfo().tags.contains("AI")) {
                textView.setText("升级VIP会员，获取完整特权");
            }
        } else {
            textView.setText("立即续费");
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CenterWebActivity.this.openActivity(PayWebActivity.class);
                // Calls the parent closeActivity directly so the screen closes even when the
                // WebView has history.
                CenterWebActivity.super.closeActivity();
            }
        });

    }

    @Override
    public void closeActivity() {
        // Back steps through WebView history first and closes the screen only on the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.closeActivity();
        }
    }

}

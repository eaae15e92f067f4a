/*
 * Shows a share web page in a WebView with a script bridge and puts a share button on the bar once
 * the page has loaded. A "match_result" broadcast triggers a rewards request. Its selection reply
 * opens one of two rank popups by rank. A result from a started screen can carry a match id, which
 * opens the player details.
 */
package com.norvoto.app.ui.html;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.RemoteApi;
import app.model.rank.RaceInfo;
import app.net.response.Response;
import app.net.response2.SelectionResponse;
import app.toolkit.StringUtils;
import app.ui.web.bridge.NavBridge;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.norvoto.app.ui.popup.MatchRankOneActivity;
import com.norvoto.app.ui.popup.MatchRankTwoActivity;
import com.norvoto.app.ui.screen.match.PlayerDetailsActivity;
import com.telvavan.app.lib.utils.WebLinkUtil;
import com.dorsalin.game.engine.ui.client.R;

public class ShareWebActivity extends LazyNavigationActivity {
    private String url = "";
    private LazyApplication app;
    private WebView webView;

    // 比赛结果广播接收器
    private MatchResultReceiver matchReceiver;

    @Override
    public void onRightClick() {
        // Opens the share popup for the current user with QQ sharing on; the overridden transition
        // slides it up from the bottom.
        Intent intent = new Intent(ShareWebActivity.this, AppShareActivity.class);
        intent.putExtra("type", "stock_race");
        intent.putExtra("target", app.getUserInfo().userId);
        intent.putExtra("shareQQ", true);
        startActivity(intent);

        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // 1.显示页面
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String s1) {
                super.onPageFinished(webView, s1);
                hideLoading(100);
            }

            public void onPageStarted(WebView webView, String s1, Bitmap bitmap) {
                super.onPageStarted(webView, s1, bitmap);
                showLoading(100);
            }

            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String s1) {
                // Every link goes through WebLinkUtil with the base url; returning true stops
                // WebView from loading it itself.
                WebLinkUtil.open(webView, url, s1);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int i) {
                if (i == 100) {
                    System.out.println("------网页加载完成-----");

                    // onCreate hides the right view, so the share label is set only while it is
                    // still hidden after a load completes.
                    if (getNavigationRightView().getVisibility() == View.GONE) {
                        setRightText("分享");
                    }
                } else {
                    System.out.println("-----网页正在加载-----" + i);
                }
            }

            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                setNavTitle(s);
            }
        });

        // 2.执行设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Page script can call NavBridge methods under the name NorvoTo; JavaScript is enabled
        // above.
        webView.addJavascriptInterface(new NavBridge(ShareWebActivity.this), "NorvoTo");

        webView.loadUrl(url);
    }


    // 3.检查数据
    private void requestMatchResult() {
        // Its reply arrives as action 100205 in onResponseSuccess.
        RemoteApi.getInstance().getRewards(false, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (LazyApplication) getApplication();

        url = getIntent().getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            // Without a url extra the page falls back to a fixed invite address.
            url = "http://web.apphost.example/invite/index.shtml";
        }

        setContentView(R.layout.screen_webview_url);
        initNavigation();

        setNavTitle("正在加载...");
        // The share button stays hidden until the page reports full progress.
        getNavigationRightView().setVisibility(View.GONE);

        // 注册比赛结果广播
        matchReceiver = new MatchResultReceiver();//创建BroadcastReceiver的子类对象
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("match_result");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(matchReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(matchReceiver, intentFilter);
        }

        // 1.WebView
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消注册
        if (matchReceiver != null) {
            // Pairs with the registration in onCreate.
            unregisterReceiver(matchReceiver);
        }
    }

    @Override
    public void closeActivity() {
        // Back steps through page history before closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.closeActivity();
        }
    }

    @Override
    public void onResponseSuccess(int action, Response response) {
        if (action == 100205) {
            SelectionResponse res = (SelectionResponse) response;
            if (res.getCode() == 0) {
                RaceInfo raceInfo = res.selection;
                // A popup opens only for status 1; rankNo 10 or less opens MatchRankOneActivity
                // (e.g. 3), and above it MatchRankTwoActivity (e.g. 11).
                if (raceInfo.status == 1) {
                    if (raceInfo.rankNo <= 10) {
                        openActivityWithExtra(MatchRankOneActivity.class, "rankInfo", raceInfo);
                    } else {
                        openActivityWithExtra(MatchRankTwoActivity.class, "rankInfo", raceInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 512 is handled, and data must then be non-null since it is read without
        // a check.
        if (resultCode == 512) {
            String matchId = data.getStringExtra("matchId");
            if (!StringUtils.isEmpty(matchId)) {
                openActivityWithExtra(PlayerDetailsActivity.class, "matchId", matchId);
            }
        }
    }

    // 比赛结果广播接收器
    private class MatchResultReceiver extends BroadcastReceiver {

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only "match_result", so this check matches every broadcast
            // delivered.
            if (action.equals("match_result")) {
                requestMatchResult();
            }
        }
    }
}

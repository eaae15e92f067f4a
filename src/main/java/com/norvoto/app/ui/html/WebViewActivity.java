/*
 * Displays a web page in an embedded WebView under a navigation bar. The bar's title follows the
 * page title, and its left and right actions depend on the "fromIndex" extra. onCreate reads the
 * URL and the share fields from the launching intent, sets up the bar, and then calls initWebView,
 * which installs the clients and settings and loads the URL. Links ending in ".apk" go to a
 * download service instead of the WebView; on Android O and later, the install-unknown-apps
 * permission is checked first. The close action walks back through WebView history before it
 * finishes the activity.
 */
package com.norvoto.app.ui.html;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvavan.app.lib.service.DownloadService;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.popup.AppShareAllWayActivity;
import com.dorsalin.game.engine.ui.client.R;

public class WebViewActivity extends LazyNavigationActivity
{
    public WebView webView;
    /**
     * Default only: onCreate overwrites it with the "url" extra, which is null if the launching
     * intent lacks that extra.
     */
    public String baseUrl = "http://203.0.113.10:5080/supplierManager/";
    /**
     * 0 selects share mode, where the right icon opens the share popup and the left text is empty;
     * any other value, including this -1 default, shows "关闭" on the left, and the right click
     * closes.
     */
    public int fromIndex = -1;

    //分享数据
    public String title;
    public String content;
    public String icon;

    @Override
    public void onRightClick()
    {
        // Outside share mode this calls the superclass closeActivity directly, so it closes the
        // screen without stepping back through WebView history.
        if(fromIndex == 0)
        {
            Intent intent = new Intent(this, AppShareAllWayActivity.class);
            // Shares the URL that was first loaded, not the page currently shown after the user
            // has navigated.
            intent.putExtra("shareUrl",baseUrl);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("icon", icon);
            // Forces the QQ row of the share popup to be visible.
            intent.putExtra("shareQQ", true);
            startActivity(intent);
        }
        else
        {
            super.closeActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        baseUrl = this.getIntent().getStringExtra("url");

        fromIndex = this.getIntent().getIntExtra("fromIndex", -1);

        title = this.getIntent().getStringExtra("title");
        content = this.getIntent().getStringExtra("content");
        icon = this.getIntent().getStringExtra("icon");

        // The layout must be set before initNavigation and initWebView, since both look up views
        // in it.
        setContentView(R.layout.screen_webview_url);

        initNavigation();

        setTitleText("正在加载...");

        if(fromIndex == 0)
        {
            setLeftText("");
            setRightIcon(R.mipmap.ic_forecast_share);
        }
        else
        {
            setLeftText("关闭");
        }

        // Runs last because initWebView loads baseUrl, which must already hold the intent's "url"
        // extra.
        initWebView();
    }

    @Override
    public void closeActivity()
    {
        // While WebView history exists, the close action goes back one page; only from the first
        // page does it fall through to finishing the activity.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.closeActivity();
        }

    }

    /**
     * Set once a download starts and never reset, so later ".apk" links in this activity are
     * loaded in the WebView instead of downloaded again.
     */
    public boolean downloading = false;
    public final void startDownload(String url)
    {
        // canRequestPackageInstalls exists from API 26. Below that, no check is made. Returning
        // early leaves downloading false, so tapping the link again after permission is granted
        // retries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (!getPackageManager().canRequestPackageInstalls())
            {
                showUnknownSourcesDialog();
                return;
            }
        }

        int index = url.lastIndexOf('/');

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url",url);
        intent.putExtra("name",(index>0)?url.substring(index+1):"未知安装文件");
        intent.putExtra("descrip", getResources().getString(R.string.app_name) + " - 其它安装文件");
        this.startService(intent);

        downloading = true;

        showToast("开始下载...");
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView()
    {
        webView = (WebView) findViewById(R.id.web_view);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Both branches return true, so the WebView never navigates on its own and every
                // non-download URL is loaded explicitly into the same view. An ".apk" URL seen
                // after a download has started takes the loadUrl branch.
                if(url.endsWith(".apk") && !downloading)
                {
                    startDownload(url);
                }
                else
                {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                showLoading(100);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);//页面加载完成

                System.out.println("@@@@@@@@@@@@@@@@@@");

                hideLoading(100);

                // Catches ".apk" URLs that never pass through shouldOverrideUrlLoading, such as
                // the one given to loadUrl in initWebView.
                if(url.endsWith(".apk") && !downloading)
                {
                    startDownload(url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Cancels the load on any certificate error, so such a page stays blank instead of
                // loading.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if (newProgress == 100)
                {
                    System.out.println("------网页加载完成-----");
                }
                else
                {
                    System.out.println("-----网页正在加载-----"+newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // Replaces the "正在加载..." placeholder set in onCreate with the page's own title.
                setTitleText(title);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        // The lint warnings for this call are silenced by the annotation on this method.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        //设置缓存模式 LOAD_NO_CACHE
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件,若为false,则该WebView不可缩放
        webSettings.setBuiltInZoomControls(false);
        //把视图的缩放比例调整到与webview自适应
        webSettings.setUseWideViewPort(true);
        // SINGLE_COLUMN lays content out in one column to fit the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //加载URl
        webView.loadUrl(baseUrl);
    }

    public final void showUnknownSourcesDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons can dismiss it.
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("需要打开允许安装未知来源应用权限，请去设置中开启此权限,是否同意?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only opens the settings screen; the download is not restarted afterwards, so the
                // user must tap the link again.
                openUnknownSourcesSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    public final void openUnknownSourcesSettings()
    {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The result for this request code is not handled in this class.
        startActivityForResult(intent, 512);
    }
}

/*
 * Shows two web pages in a two-page pager with a tab strip above it, and in confirm mode makes the
 * user wait through a countdown before recording consent. The fromIndex extra picks the mode. With
 * 0 the back arrow is hidden, the back key is blocked, and the submit button is shown with its
 * timer. Any other value only displays the pages, with back allowed. Tab clicks move the pager,
 * and the pager's page-selected callback restyles the tabs, so both routes share one styling path.
 * Each page's WebView is set up by registerContent and stays hidden until its load reaches 100
 * percent.
 */
package com.norvoto.app.ui.screen.login;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.ui.html.WebViewActivity;

public class ConfirmPrivacyActivity extends TLazyNavigationActivity {
    private LazyApplication mApp;
    /**
     * Slot 0 and slot 1 of these three arrays belong to the same tab and follow the pager's page
     * order, because changeTableStyle indexes all of them by page position.
     */
    private final LinearLayout[] tabLayouts = new LinearLayout[2];
    private final TextView[] tabTexts = new TextView[2];
    private final View[] tabLines = new View[2];
    private ViewPager rankPage;
    private Button submitBtn;

    /**
     * 0 is also the value when the extra is missing, so the screen defaults to requiring
     * confirmation.
     */
    private int fromIndex = 0;

    /**
     * Created only in confirm mode, so it can stay null, which onDestroy checks.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_confirm_privacy);

        mApp = (LazyApplication) getApplication();

        fromIndex = getIntent().getIntExtra("fromIndex", 0);

        registerHeadComponent();

        if (fromIndex == 0){
            setHeadTitle("确认隐私政策");

            // In confirm mode the left header area is hidden, so there is no on-screen way back,
            // in line with the blocked back key.
            getLeftLayout().setVisibility(View.GONE);
        }
        else{
            setHeadTitle("隐私政策");

            getLeftLayout().setVisibility(View.VISIBLE);
        }

        registerComponent();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops later onTick or onFinish calls from touching submitBtn after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the user still has to confirm the policy
        if (fromIndex != 0){
            super.onBackPressed();
        }
    }

    /**
     * Shared by both tabs. The tag set in registerComponent is the page index, so tapping tab 1
     * selects page 1, and the pager listener then restyles the tabs.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickIndex = (int) v.getTag();
            rankPage.setCurrentItem(clickIndex);
        }
    };

    private void registerComponent(){
        tabLayouts[0] = (LinearLayout) findViewById(R.id.confirm_privacy_one_layout);
        tabLayouts[0].setTag(0);
        tabTexts[0] = (TextView) findViewById(R.id.confirm_privacy_one_table);
        tabLines[0] = (View) findViewById(R.id.confirm_privacy_one_line);
        tabLayouts[0].setOnClickListener(clickListener);

        tabLayouts[1] = (LinearLayout) findViewById(R.id.confirm_privacy_two_layout);
        tabLayouts[1].setTag(1);
        tabTexts[1] = (TextView) findViewById(R.id.confirm_privacy_two_table);
        tabLines[1] = (View) findViewById(R.id.confirm_privacy_two_line);
        tabLayouts[1].setOnClickListener(clickListener);

        rankPage = (ViewPager) findViewById(R.id.confirm_privacy_viewPager);
        // Only onPageSelected does work. It fires for swipes and for setCurrentItem from the tab
        // listener, which keeps tab styling in one place.
        rankPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeTableStyle(position);
            }
        });

        GeneralPagerAdapter pagerAdapter = new GeneralPagerAdapter();
        rankPage.setAdapter(pagerAdapter);

        // Each page inflates its own copy of the same layout, so the two WebViews are independent.
        // The order of addView calls makes these pages 0 and 1, matching the tab indices.
        View contentView = inflate(R.layout.page_item_web);
        registerContent(contentView,"http://web.privacy.example/privacy_jj/agreement.html");
        pagerAdapter.addView(contentView);

        View pagerContentView = inflate(R.layout.page_item_web);
        registerContent(pagerContentView,"http://web.privacy.example/privacy_jj/pri_jj.html");
        pagerAdapter.addView(pagerContentView);

        submitBtn = (Button) findViewById(R.id.confirm_privacy_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the flag as the string "false" and saves before leaving the screen.
                mApp.getDBMrg().addParam("Is_Need_Confirm_Privacy", "false");
                mApp.getDBMrg().save();

                onBackAction(512);
            }
        });

        // The button is shown and its countdown started only in confirm mode.
        if (fromIndex == 0){
            submitBtn.setVisibility(View.VISIBLE);

            changeBottomStyle();
        }else{
            submitBtn.setVisibility(View.GONE);
        }
    }

    private void registerContent(View contentView, String urlPath){

        LinearLayout progressLayout = (LinearLayout) contentView.findViewById(R.id.privacy_progress_layout);
        progressLayout.setVisibility(View.GONE);

        final WebView mWebView = (WebView) contentView.findViewById(R.id.privacy_web);
        // INVISIBLE rather than GONE keeps the WebView in the layout while it loads.
        // onProgressChanged reveals it once progress reaches 100.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links the page navigates to open in WebViewActivity under the "url" extra.
                // Returning true keeps this WebView on its own page. The initial loadUrl below is
                // not routed through this method.
                startActivity(WebViewActivity.class, "url", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler means a page with a certificate error is not loaded.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with closeProgressDialog(100) in onPageFinished, which uses the same
                // argument.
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
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Only a full 100 reveals the page. Lower values are only logged; for example, 40
                // prints the loading message followed by 40.
                if (newProgress == 100) {
                    mWebView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    System.out.println("-----网页正在加载-----" + newProgress);
                }
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode fits the page width to the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        // LOAD_NO_CACHE sends every load to the network, so each opening of the screen fetches the
        // pages again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Gesture zoom stays available while the built-in zoom controls are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.loadUrl(urlPath);
    }

    private void changeTableStyle(int pos){
        // Resets both tabs to white with a hidden underline, then highlights only pos. pos must be
        // 0 or 1, or the array access throws.
        for(int i = 0; i < 2; i++){
            tabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_white));

            tabLines[i].setVisibility(View.INVISIBLE);
        }

        tabTexts[pos].setTextColor(ContextCompat.getColor(this, R.color.color_choose_violet));

        tabLines[pos].setVisibility(View.VISIBLE);
    }

    // Keeps the confirm button disabled for a 5 second reading countdown
    private void changeBottomStyle(){
        // 5000 ms in total with 1000 ms ticks. Each tick rebuilds the label in whole seconds by
        // integer division (for example, 3400 ms left shows 3) and keeps the button disabled.
        countDownTimer = new CountDownTimer(5*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                submitBtn.setText("请先仔细阅读" + millisUntilFinished/1000 + "秒");

                submitBtn.setClickable(false);
                submitBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // This is the only place the button is enabled, so the submit listener becomes
                // reachable once the countdown ends.
                submitBtn.setText("我已阅读并确认");

                submitBtn.setClickable(true);
                submitBtn.setEnabled(true);
            }
        };
        countDownTimer.start();
    }
}

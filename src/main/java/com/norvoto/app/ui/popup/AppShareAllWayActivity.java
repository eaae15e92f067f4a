/*
 * Shows a transparent share popup that reads a link, title, text, icon URL and a QQ flag from the
 * launching intent and passes them to WxShareUtils.setShareContent once the views are built. The
 * user then picks a WeChat chat, the WeChat timeline or QQ, and each button first checks
 * application.getConfig().title. WeChat outcomes arrive as broadcasts caught by
 * ShareResultReceiver, which is registered in onCreate and unregistered in onDestroy. QQ outcomes
 * come back through onActivityResult to qqShareListener. Success on either path finishes the
 * popup, while failure only shows a toast and leaves it open.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.WxShareUtils;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;

/**
 * 分享选择活动
 */
public class AppShareAllWayActivity extends BaseActivity {

    private LazyApplication application;
    private ShareResultReceiver shareReceiver;

    /**
     * getStringExtra returns null for a missing extra, so these empty defaults can be replaced by
     * null in onCreate.
     */
    private String shareUrl = "";
    private String title = "";
    private String content = "";
    private String iconUrl = "";
    /**
     * 是否允许QQ分享
     **/
    private boolean shareToQq = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LazyApplication) getApplication();
        shareUrl = getIntent().getStringExtra("shareUrl");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        iconUrl = getIntent().getStringExtra("icon");
        // Defaults to false, so the QQ row stays hidden unless the caller sets "shareQQ".
        shareToQq = getIntent().getBooleanExtra("shareQQ", false);
        setContentView(R.layout.popup_transparent_share);

        // Listens for the two WeChat result actions; onDestroy unregisters it, and the null check
        // there covers a destroy that happens before this line runs.
        shareReceiver = new ShareResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("task_share_success");
        filter.addAction("task_login_user_info_fail");
        registerReceiver(shareReceiver, filter);
        initViews();
        initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
    }

    /**
     * 分享
     **/
    private void share() {
        // Hands every share field to WxShareUtils together with the application, so the later
        // shareTo calls need only the application.
        WxShareUtils.setShareContent(application, this, shareUrl, iconUrl, title, content);
    }

    @SuppressLint("DefaultLocale")
    private void initViews() {

        TextView vip_share_hint = (TextView) findViewById(R.id.share_hint);
        // The hint row is hidden on every path.
        vip_share_hint.setVisibility(View.GONE);
        LinearLayout qq_layout = (LinearLayout) findViewById(R.id.share_to_qq_layout);
        // The QQ row is hidden with GONE, so its click listener below cannot fire unless the flag
        // was set.
        qq_layout.setVisibility(shareToQq ? View.VISIBLE : View.GONE);

        findViewById(R.id.popup_layout).setOnClickListener(clickListener);
        // popup_content has no case in the click switch, so a tap on the card body does nothing,
        // while a tap on the surrounding popup_layout closes the popup.
        findViewById(R.id.popup_content).setOnClickListener(clickListener);
        findViewById(R.id.share_to_pyq_layout).setOnClickListener(clickListener);
        findViewById(R.id.share_to_qq_layout).setOnClickListener(clickListener);
        findViewById(R.id.share_to_wx_layout).setOnClickListener(clickListener);
        findViewById(R.id.share_close_layout).setOnClickListener(clickListener);

        if (!StringUtils.isEmpty(iconUrl)) {
            ImageView imageView_original = (ImageView) findViewById(R.id.help_img);
            displayImage(iconUrl, imageView_original);
        }
        // Runs last in initViews, so the share content is prepared before the user can tap any
        // share button.
        share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the QQ SDK's result data to qqShareListener, which is the only way onComplete,
        // onError or onCancel reach this popup.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            showToast("QQ分享成功");
            // Only success closes the popup; an error or a cancel leaves it open so the user can
            // try another channel.
            finish();
        }

        @Override
        public void onError(UiError error) {
            showToast("QQ分享失败");
        }

        @Override
        public void onCancel() {
            showToast("QQ分享被取消");
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.popup_layout:
                case R.id.share_close_layout:
                    closeActivity();
                    break;
                case R.id.share_to_pyq_layout:
                    // Each share button checks the shared config title, so an empty title stops
                    // the share and shows a toast instead.
                    if (StringUtils.isEmpty(application.getConfig().title)) {
                        showToast("缺失分享内容");
                        return;
                    }
                    // Both WeChat paths put the icon URL into config.extra before sharing; the QQ
                    // path does not, and ShareResultReceiver clears it after the result.
                    application.getConfig().extra = iconUrl;
                    WxShareUtils.shareToTimeline(application);
                    break;
                case R.id.share_to_qq_layout:
                    if (StringUtils.isEmpty(application.getConfig().title)) {
                        showToast("缺失分享内容");
                        return;
                    }
                    WxShareUtils.shareToQq(AppShareAllWayActivity.this, application, qqShareListener);
                    break;
                case R.id.share_to_wx_layout:
                    if (StringUtils.isEmpty(application.getConfig().title)) {
                        showToast("缺失分享内容");
                        return;
                    }
                    application.getConfig().extra = iconUrl;
                    WxShareUtils.shareToSession(application);
                    break;
            }
        }
    };


    public class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the icon URL from config.extra on either result, before deciding which toast
            // to show.
            application.getConfig().extra = "";
            if (Objects.equals(intent.getAction(), "task_share_success")) {
                showToast("微信分享成功");
                finish();
            } else if (Objects.equals(intent.getAction(), "task_login_user_info_fail")) {
                showToast("微信分享失败");
            }
        }
    }
}

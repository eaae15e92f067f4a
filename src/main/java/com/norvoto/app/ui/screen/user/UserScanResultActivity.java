/*
 * Shows the outcome of a scan's relation request. It reads the "otherUserIcon" and "isSuccess"
 * extras. On success it shows the user's and the other user's avatars with rounded corners;
 * otherwise it shows only the failure layout. Two back controls share one listener that closes the
 * screen.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.toolkit.StringUtils;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 扫码结果界面
 */
public class UserScanResultActivity extends LazyNavigationActivity {

    // 默认的加載圖片選项
    private DisplayImageOptions displayOptions;

    // 公用变量
    private String otherUserIcon; // 用戶头像
    /**
     * False here and false as the extra's default, so a missing extra shows the failure layout.
     */
    private boolean scanSuccess = false;

    // 公共对象
    private LazyApplication app;

    private void initDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same rounded-corner options the QR screen uses: an error image for an empty or
        // failed URI, and memory and disk caching.
        builder.showImageForEmptyUri(R.mipmap.ic_error);
        builder.showImageOnFail(R.mipmap.ic_error);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new RoundedBitmapDisplayer(24));
        displayOptions = builder.build();
    }

    // 按钮监听
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both back controls close the screen. Other ids fall through with no effect.
            switch (v.getId()) {
                case R.id.scan_result_back:
                case R.id.scan_result_back_:
                    closeActivity();
                    break;
            }
        }
    };

    private void initViews() {
        // 成功LAYOUT
        LinearLayout successLayout = (LinearLayout) findViewById(R.id.scan_result_success_layout);
        // 失败LAYOUT
        LinearLayout failLayout = (LinearLayout) findViewById(R.id.scan_result_fail_layout);

        ImageView userIcon = (ImageView) findViewById(R.id.scan_result_user_icon);
        ImageView otherIcon = (ImageView) findViewById(R.id.scan_result_other_icon);

        findViewById(R.id.scan_result_back).setOnClickListener(backClickListener);
        findViewById(R.id.scan_result_back_).setOnClickListener(backClickListener);

        // Exactly one of the two layouts is visible. Avatars load only on success.
        if (scanSuccess) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            // 更新用户头像
            if (StringUtils.isHttpUrl(app.getUserInfo().avatar)) {
                displayImageWithOptions(app.getUserInfo().avatar, userIcon, displayOptions);
            } else {
                displayImageWithOptions("http://www.app-server.example/static/" + app.getUserInfo().avatar, userIcon, displayOptions);
            }
            // The other user's avatar follows the same rule, using the value passed by the
            // scanner.
            if (StringUtils.isHttpUrl(otherUserIcon)) {
                displayImageWithOptions(otherUserIcon, otherIcon, displayOptions);
            } else {
                displayImageWithOptions("http://www.app-server.example/static/" + otherUserIcon, otherIcon, displayOptions);
            }

        } else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application and both extras are read before initViews, which depends on them.
        // initDisplayOptions also runs before initViews because the image loads use
        // displayOptions.
        this.app = (LazyApplication) this.getApplication();
        this.otherUserIcon = this.getIntent().getStringExtra("otherUserIcon");
        this.scanSuccess = this.getIntent().getBooleanExtra("isSuccess", false);

        this.setContentView(R.layout.screen_user_scan_result);
        this.initNavigationBar();
        this.setNavigationTitle("绑定关系");
        this.setLeftText("");

        this.initDisplayOptions();
        this.initViews();
    }
}

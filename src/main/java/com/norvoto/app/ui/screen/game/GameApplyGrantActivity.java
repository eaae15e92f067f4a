/*
 * Shows a grant application screen. onCreate builds the views, the apply button sends a request
 * through RemoteApi, and onResponseSuccess swaps the ready panel for the success panel once the
 * server answers with code 0. The applied flag is the state both click handlers read, so after
 * success either button finishes with result code 515 instead of closing or sending again.
 */
package com.norvoto.app.ui.screen.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.ui.base.BaseActivity;
import app.toolkit.StringUtils;
import app.config.RemoteApi;
import app.net.response2.ResultResponse;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

public class GameApplyGrantActivity extends BaseActivity {

    // 变量定义
    public LazyApplication app;

    /**
     * Set only by a successful response; it decides whether the buttons finish with a result or
     * keep their first behaviour.
     */
    public boolean applied = false;

    // 视图
    public TextView titleText;
    public LinearLayout readyLayout;
    public LinearLayout successLayout;
    public TextView applyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        setContentView(R.layout.screen_game_apply_grant);
        initLoadingView();
        initViews();
        initStatusBar();
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        // Only request code 7005 is handled here; any other code is ignored.
        if (requestCode == 7005) {
            ResultResponse resp = (ResultResponse) response;
            if (resp.getCode() == 0) {
                applied = true;
                readyLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                applyButton.setText("返 回");
                titleText.setText("申请成功");
            } else {
                // A non-zero code keeps the ready panel and leaves applied false, so the user can
                // press apply again.
                showToast(resp.getMessage());
            }
        }
    }

    public final void initViews() {
        findViewById(R.id.top_left_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (applied) {
                    // Result 515 is returned only after success; before that the screen closes
                    // without a result.
                    finishWithResult(515);
                } else {
                    closeActivity();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.top_center_center_label);
        readyLayout = (LinearLayout) findViewById(R.id.game_apply_grant_ready_layout);
        successLayout = (LinearLayout) findViewById(R.id.game_apply_grant_success_layout);

        ImageView imageView = (ImageView) findViewById(R.id.game_apply_grant_user_icon);
        applyButton = (TextView) findViewById(R.id.game_apply_grant_apply);

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (applied) {
                    finishWithResult(515);
                } else {
                    // Before success the button only sends the request; the screen changes later,
                    // in onResponseSuccess.
                    RemoteApi.getInstance().resetEmulate(1, false, GameApplyGrantActivity.this);
                }
            }
        });

        // 头像地址不是完整链接时拼接服务器前缀
        String iconUrl = StringUtils.isHttpUrl(app.getUserInfo().avatar) ? app.getUserInfo().avatar : "http://www.gamehost.example/static/" + app.getUserInfo().avatar;
        displayImageWithOptions(iconUrl, imageView, plainOptions);
    }

    /**
     * Left empty without calling super, so the system back key does nothing; the screen is left
     * through the top-left button, or through the apply button after success.
     */
    @Override
    public void onBackPressed() {

    }
}

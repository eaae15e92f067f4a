/*
 * Shows a transparent popup for sharing the trading game through WeChat. onCreate inflates the
 * layout and registers a receiver for share broadcasts. It then calls bindClickListeners, which
 * attaches the buttons and fires the share-content request. When the reply arrives,
 * onResponseSuccess passes the returned url and icon to WxShareUtils, which gives the session and
 * timeline buttons their content. The receiver lives from onCreate to onDestroy and is how this
 * screen learns how a share ended.
 */
package com.norvoto.app.ui.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.IconUrlResponse;
import app.share.WxShareUtils;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;

/**
 * 游戏分享页面
 */
public class GameShareActivity extends BaseActivity {

    /**
     * Application object used for user info, config and the share helpers. It is set first in
     * onCreate because bindClickListeners already reads it through requestEmulate.
     */
    private LazyApplication app;

    /**
     * Link returned by the server; it stays empty until a successful reply arrives.
     */
    private String shareUrl = "";

    private ShareResultReceiver shareReceiver;

    private class ShareResultReceiver extends BroadcastReceiver {
        /**
         * A success broadcast shows a toast and closes the popup. The failure action only shows a
         * toast and leaves the popup open for another try.
         */
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "task_share_success")) {
                showToast("微信分享成功");
                finish();
            }else if (Objects.equals(intent.getAction(), "task_login_user_info_fail")) {
                showToast("微信分享失败");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (LazyApplication) getApplication();

        this.setContentView(R.layout.popup_transparent_share_game);

        shareReceiver = new ShareResultReceiver();
        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction("task_share_success");
        shareFilter.addAction("task_login_user_info_fail");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareReceiver, shareFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, shareFilter);
        }

        // Must run after setContentView, because it looks up views by id and would get null
        // otherwise.
        this.bindClickListeners();

        this.initStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
    }

    private void requestEmulate() {
        RemoteApi.getInstance().makeShare(
                "emulate",
                app.getUserInfo().userId, false, this);
    }

    private void shareGameContent(String appIcon) {
        WxShareUtils.setShareContent(app, this, shareUrl, appIcon, "快来帮帮我，我正在玩仿真交易",
                "智投App运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。");
    }

    private void bindClickListeners() {
        this.findViewById(R.id.share_game_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        this.findViewById(R.id.share_game_to_wx_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing goes ahead whenever the application config exists; without it, only a
                // toast is shown.
                if (app.getConfig() != null) {
                    WxShareUtils.shareToSession(app);
                } else {
                    showToast("缺失分享内容");
                }
            }
        });

        this.findViewById(R.id.share_game_to_pyq_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getConfig() != null) {
                    WxShareUtils.shareToTimeline(app);
                } else {
                    showToast("缺失分享内容");
                }
            }
        });

        this.findViewById(R.id.share_game_buy_vip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PayWebActivity.class);
            }
        });

        // Sent once per creation, after the listeners are attached; the reply is handled in
        // onResponseSuccess.
        requestEmulate();
    }

    @Override
    public void onResponseSuccess(int requestId, Response response) {

        // 查询分享内容成功
        if (requestId == 9993) {
            IconUrlResponse iconUrlResponse = (IconUrlResponse) response;
            // Only a zero code counts as success. Any other code leaves shareUrl empty and sets no
            // share content.
            if (iconUrlResponse.getCode() == 0) {
                shareUrl = iconUrlResponse.url;
                shareGameContent(iconUrlResponse.icon);
            }

        }
    }
}

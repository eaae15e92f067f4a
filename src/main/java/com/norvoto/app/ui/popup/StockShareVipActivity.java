/*
 * Shows a popup that offers to share a stock's signal page to WeChat, as a chat message or a
 * timeline post. onCreate reads the stock code and registers ShareResultReceiver for the two
 * share-result broadcasts. initViews then asks the server for a share link. When action 9993
 * returns code 0, onResponseSuccess stores the link and passes it with the icon to
 * WxShareUtils.setShareContent. The two share buttons check app.getConfig() before sharing, and
 * onDestroy unregisters the receiver registered in onCreate.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.IconUrlResponse;
import app.share.WxShareUtils;
import app.ui.base.BaseActivity;

import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;

public class StockShareVipActivity extends BaseActivity {
    public LazyApplication app;

    /**
     * stockCode is replaced by the intent extra in onCreate; shareLink stays empty until a
     * successful 9993 response.
     */
    public String stockCode = "";
    public String shareLink = "";

    public ShareResultReceiver shareReceiver;

    public final void requestShareSignal() {
        RemoteApi.getInstance().makeShare("signal", stockCode, false, this);
    }

    public final void shareSignalContent(String icon) {
        String title = "我在关注这只股票神经元信号收益，快来帮我看看吧！";
        String description = "示例应用运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。";

        WxShareUtils.setShareContent(app, this, shareLink, icon, title, description);
    }

    @SuppressLint("DefaultLocale")
    public final void initViews() {
        TextView stockNumberText = findViewById(R.id.share_vip_stock_code);
        // Shows the single character at index 2, e.g. "ab1234" gives "1"; the code must have at
        // least three characters or substring throws.
        stockNumberText.setText(stockCode.substring(2, 3));

        findViewById(R.id.popup_layout).setOnClickListener(this.clickListener);
        // popup_content has no case in the switch, so taps inside the panel are consumed there
        // instead of closing the popup through popup_layout.
        findViewById(R.id.popup_content).setOnClickListener(this.clickListener);
        findViewById(R.id.share_vip_pyq_layout).setOnClickListener(this.clickListener);
        findViewById(R.id.share_vip_wx_layout).setOnClickListener(this.clickListener);
        findViewById(R.id.share_vip_close).setOnClickListener(this.clickListener);

        // Share content is set only once this request's response arrives.
        requestShareSignal();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.popup_layout:{
                    closeActivity();
                }
                break;
                case R.id.share_vip_close:{
                    closeActivity();
                }
                break;
                case R.id.share_vip_pyq_layout:{
                    // Without a config the share is skipped, and a toast says the share content is
                    // missing.
                    if (app.getConfig() != null) {
                        WxShareUtils.shareToTimeline(app);
                    }
                    else {
                        showToast("缺失分享内容");
                    }
                }
                break;
                case R.id.share_vip_wx_layout:{
                    if (app.getConfig() != null) {
                        WxShareUtils.shareToSession(app);
                    }
                    else {
                        showToast("缺失分享内容");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (LazyApplication) this.getApplication();

        Intent intent = this.getIntent();
        this.stockCode = intent.getStringExtra("stockCode");

        setContentView(R.layout.popup_transparent_share_vip);

        this.shareReceiver = new ShareResultReceiver();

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

        // The null check covers a destroy that happens before onCreate created the receiver.
        if (this.shareReceiver != null) {
            this.unregisterReceiver(this.shareReceiver);
        }
    }

    @Override
    public void onResponseSuccess(int action, Response response) {
        switch (action) {
            case 9993:{
                IconUrlResponse iconResponse = (IconUrlResponse) response;

                // A non-zero code leaves shareLink empty, and no share content is set here.
                if (iconResponse.getCode() == 0) {
                    shareLink = iconResponse.url;
                    String icon = iconResponse.icon;
                    shareSignalContent(icon);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Inner, non-static class, so it can call the activity's showToast and finish. Success closes
     * the popup; the failure action only shows a toast and leaves the popup open for another try.
     */
    public class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "task_share_success")) {
                showToast("微信分享成功");
                finish();
            }
            else if (Objects.equals(intent.getAction(), "task_login_user_info_fail")) {
                showToast("微信分享失败");
            }
        }
    }

}

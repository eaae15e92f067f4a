/*
 * Settings menu: after the layout is set, registerView attaches one shared click listener to six
 * rows, and the listener opens a screen by the clicked view's id. mApp is taken in onCreate before
 * any click can happen and supplies the user id for the QR link and the preferences for logout.
 * The logout row runs onExitAction, which signs out and restarts the app from its launch screen.
 */
package com.norvoto.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.base.ActivityStack;

import com.telvavan.app.lib.base.ActivityController;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.network.ConnectionManager;

/**
 * 设置: 关于我们、绑定邀请码、消费记录、我的二维码、注销账户和退出登录
 */
public class SoftSettingActivity extends TLazyNavigationActivity {

    private LazyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_soft_setting);

        mApp = (LazyApplication) getApplication();
        registerHeadComponent();
        setHeadTitle("设置");
        getRightLayout().setVisibility(View.GONE);

        // Must follow setContentView, since each findViewById in registerView needs the inflated
        // layout.
        registerView();
    }

    private void registerView() {
        findViewById(R.id.setting_about_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_bind_code_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_consume_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_qr_code_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_unregister_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_logout_layout).setOnClickListener(clickListener);
    }

    /**
     * The switch compares view ids; a view that reaches this listener with any other id does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_about_layout:
                    startActivity(AboutUsActivity.class);
                    break;
                case R.id.setting_bind_code_layout:
                    startActivity(UserBindCodeActivity.class);
                    break;
                case R.id.setting_consume_layout:
                    startActivity(UserConsumeActivity.class);
                    break;
                case R.id.setting_qr_code_layout:
                    // 扫码界面从 "?userId=" 之后取出用户id
                    startActivity(UserQRCodeActivity.class, "url", "http://web.stockapp.example/share/register.html?userId=" + mApp.getUserInfo().userId);
                    break;
                case R.id.setting_unregister_layout:
                    startActivity(UserUnregisterActivity.class, "url", "http://web.stockapp.example/user/unregister.html");
                    break;
                case R.id.setting_logout_layout:
                    onExitAction();
                    break;
            }
        }
    };

    /**
     * 退出登录: 通知服务器，关闭自动登录，关闭所有界面并重新打开启动界面
     */
    private void onExitAction() {
        // The server is told first, while this activity still exists to receive the reply.
        ConnectionManager.getInstance().requestLogout(false, this);

        // Auto login is stored as the string "false", so the next start asks for a sign-in.
        mApp.getPrefs().put("User_AutoLogin", "false");
        mApp.getPrefs().flush();
        mApp.stopTimer();

        // Screens are tracked in two separate stacks, and both are emptied so none remain above
        // the restarted one.
        ActivityController.finishAll();
        ActivityStack.finishAll();

        // The package's launch intent reopens the app from its entry screen; CLEAR_TOP drops any
        // instance left above it.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

/*
 * Shows the signed-in user's coin balance and links to the coupon list, payment history and top-up
 * screens. onCreate inflates the layout, sets up the header and then binds the views, so coinsTxt
 * exists before onResume first runs. onResume rereads the balance from the application's user
 * element every time the screen comes to the foreground, so a change to that value made on another
 * screen appears when the user returns.
 */
package com.seldelor.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

/**
 * 个人账户
 */
public class UserAccountActivity extends LazyNavigationActivity {
    /**
     * Bound in registerComponent and rewritten on each onResume, never cached as a number.
     */
    private TextView coinsTxt;
    private LazyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LazyApplication) getApplication();
        setContentView(R.layout.screen_my_account);

        registerHeadComponent();
        setHeadTitle("我的账户");
        registerComponent();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate on first display, so coinsTxt is already bound when the balance is
        // written below.
        super.onResume();

        // 同步金币数据
        coinsTxt.setText(StringTools.formatCash(mApp.getUserElement().coins, 0));
    }

    /**
     * Must run after setContentView, since each findViewById looks up a view in screen_my_account;
     * each of the three rows opens another user screen without extras.
     */
    private void registerComponent() {
        coinsTxt = (TextView) findViewById(R.id.user_coins);

        // 我的卡券
        View cardBtn = findViewById(R.id.layout_forecast);
        cardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserCouponActivity.class);
            }
        });
        // 查看明细
        View detailBtn = findViewById(R.id.layout_share);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserPayListActivity.class);
            }
        });

        // 充值
        findViewById(R.id.forecast_release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserPayActivity.class);
            }
        });
    }
}

/*
 * Works as a two-entry menu: tapping the mobile row opens BindMobileActivity and tapping the
 * password row opens ModifyPwdActivity. It makes no network calls, and both screens are started
 * without extras.
 */
package com.seldelor.app.ui.screen.setting;

import android.os.Bundle;
import android.view.View;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

public class AccoutSecureActivity extends LazyNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_account_secure);

        registerHeadComponent();
        setHeadTitle("帐号安全");

        registerComponent();
    }

    /**
     * The two rows are looked up by id and are expected to exist in screen_account_secure.
     */
    private void registerComponent() {
        View layoutMobile = findViewById(R.id.layout_mobile);
        layoutMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BindMobileActivity.class);
            }
        });

        View layoutPwd = findViewById(R.id.layout_password);
        layoutPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ModifyPwdActivity.class);
            }
        });
    }
}

/*
 * Shows a static page from screen_about_us under a fixed title, with the header's right-hand area
 * hidden; registerComponent is empty, so nothing is bound or requested.
 */
package com.seldelor.app.ui.screen.setting;

import android.os.Bundle;
import android.view.View;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

public class AboutUsActivity extends LazyNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_about_us);

        registerHeadComponent();
        setHeadTitle("关于我们");
        getRightLayout().setVisibility(View.GONE);

        registerComponent();
    }

    private void registerComponent() {

    }
}

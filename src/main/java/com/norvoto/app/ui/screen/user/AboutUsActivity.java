/*
 * Shows the about page with the app version and a row that opens a QQ group join link. onCreate
 * sets the layout and navigation title, hides the title view, then fills the version text and
 * attaches the click handler.
 */
package com.norvoto.app.ui.screen.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.lib.core.util.AppInfo;

import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends LazyNavigationActivity {

    /**
     * For version name 1.2.0 the label reads "v1.2.0版本".
     */
    @SuppressLint("SetTextI18n")
    public final void initVersionAndQq() {
        ((TextView) findViewById(R.id.app_version_name))
                .setText("v" + AppInfo.getVersionName(this) + "版本");
        findViewById(R.id.opinion_qq_group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinQqGroup(("YOUR_QQ_GROUP_KEY"));
            }
        });
    }

    /**
     * Appends the key to a fixed deep-link URI and starts it; when no installed app handles the
     * link, startActivity throws and a toast asks the user to install QQ.
     */
    public void joinQqGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            showToast("您还没有安装QQ，请先安装软件");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about_us);
        initNavigation();
        setNavigationTitle("关于我们");
        getTitleView().setVisibility(View.GONE);
        initVersionAndQq();
    }
}

/*
 * Shows the app's introduction screen, a list of seven entries, each opening WebViewActivity with
 * its own page address from CommuConst passed under the "url" extra. All entries share one click
 * listener that picks the address by the clicked view's id.
 */
package com.norvoto.app.ui.screen.user;

import android.os.Bundle;
import android.view.View;

import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.ui.html.WebViewActivity;

/**玩股成金介绍
 */
public class AppIntroduceActivity extends TLazyNavigationActivity{



    /**
     * A single listener serves all seven entries; it branches on the view id, so a view without a
     * matching case does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_introduce_info_01:
                    // The key "url" must match what WebViewActivity reads from its Intent.
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url);
                    break;
                case R.id.tv_introduce_info_02:
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url_02);
                    break;
                case R.id.tv_introduce_info_03:
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url_03);
                    break;
                case R.id.tv_introduce_info_04:
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url_04);
                    break;
                case R.id.tv_introduce_info_05:
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url_05);
                    break;
                case R.id.tv_introduce_info_06:
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url_06);
                    break;
                case R.id.tv_introduce_info_07:
                    startActivity(WebViewActivity.class, "url", CommuConst.App_Introduce_Url_07);
                    break;

            }
        }
    } ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_introduce);
        registerHeadComponent();
        setHeadTitle("玩股成金应用介绍");
        // The title and the right-hand label are set after registerHeadComponent, which the head
        // views need first.
        setRightLabel("关闭");
        registerView();
    }

    /**
     * Each id here must also have a case in clickListener, or its tap is silently ignored.
     */
    private void registerView() {
        findViewById(R.id.tv_introduce_info_01).setOnClickListener(clickListener);
        findViewById(R.id.tv_introduce_info_02).setOnClickListener(clickListener);
        findViewById(R.id.tv_introduce_info_03).setOnClickListener(clickListener);
        findViewById(R.id.tv_introduce_info_04).setOnClickListener(clickListener);
        findViewById(R.id.tv_introduce_info_05).setOnClickListener(clickListener);
        findViewById(R.id.tv_introduce_info_06).setOnClickListener(clickListener);
        findViewById(R.id.tv_introduce_info_07).setOnClickListener(clickListener);
    }
}

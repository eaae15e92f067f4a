/*
 * Shows a swipeable guide of four images with a row of page dots, stores the current version code
 * as soon as it opens, and leaves only through a tap on the last image. registerComponent builds
 * one page and one dot for each entry of resIds in the same order, so dot i belongs to page i. The
 * pager listener then moves the focused dot as pages change. On exit, the stored auto-login pref
 * and the user id decide the next screen.
 */
package com.norvoto.app.client;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.ui.screen.login.UserLoginBaseMapActivity;

/**
 * 引导页, shown by AppFrameNewActivity after an install or an upgrade.
 */
public class FlashGuideActivity extends BaseActivity {

    /**
     * Array order is page order. Adding or removing an entry adds or removes both a page and its
     * dot, and whichever entry is last becomes the one whose tap exits.
     */
    private int[] resIds = new int[]{
            R.mipmap.guid01,
            R.mipmap.guid02,
            R.mipmap.guid03,
            R.mipmap.guid04
    };

    private LazyApplication mApp;
    private ViewPager mPager;
    private LinearLayout pointLayout;
    private GeneralPagerAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_flash_guide);

        mApp = (LazyApplication) getApplication();
        // Records this version, so AppFrameNewActivity shows the guide again only after the
        // version code rises.
        mApp.getDBMrg().addParam("VerCode_Pre", String.valueOf(DeviceUtil.getVersionCode(this)));
        mApp.getDBMrg().save();

        registerComponent();
        transparentBar();
    }

    private void registerComponent() {
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);

        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.addOnPageChangeListener(pagerListener);
        pageAdapter = new GeneralPagerAdapter();
        mPager.setAdapter(pageAdapter);

        // The tag holds the page index so the one shared click listener can recognise the last
        // page. Dot 0 starts focused because the pager opens on page 0.
        for (int i = 0; i < resIds.length; i++) {
            View page = inflate(R.layout.page_item_guide);
            ImageView img = (ImageView) page.findViewById(R.id.img_view);
            img.setImageResource(resIds[i]);
            img.setTag(i);
            img.setOnClickListener(listener);
            pageAdapter.addView(page);

            ImageView pointView = new ImageView(this);
            pointView.setImageResource(i == 0 ? R.mipmap.point_focus : R.mipmap.point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin goes on both sides of each dot, so neighbouring dots sit twice this far
            // apart.
            int margin = (int) getResources().getDimension(R.dimen.guide_point_margin);
            params.setMargins(margin, 0, margin, 0);
            pointLayout.addView(pointView, params);
        }
    }

    private void focusPoint(int index) {
        // The loop assumes point_layout's children are exactly the dots added in
        // registerComponent, in page order, because each child at index i is cast to ImageView and
        // matched to page i.
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            ImageView pointView = (ImageView) pointLayout.getChildAt(i);
            pointView.setImageResource(i == index ? R.mipmap.point_focus : R.mipmap.point_normal);
        }
    }

    /**
     * Leaves the guide the way AppFrameNewActivity goes on: when auto-login applies, the launcher
     * runs it again (the stored version is now current, so it no longer comes back here);
     * otherwise the login screen opens.
     */
    private void showNextScreen() {
        String keepSigned = mApp.getDBMrg().getValue("User_AutoLogin");
        // All three conditions must hold: the pref is "true", a user id is set, and the autoLogin
        // setting from request 100070 is "0". For example, autoLogin "1" sends even a kept-signed
        // user to the login screen.
        if (keepSigned.equalsIgnoreCase("true") && !StringTools.isNull(mApp.getUserElement().userId) && CommuConst.autoLogin.equals("0")) {
            startActivity(AppFrameNewActivity.class);
        } else {
            startActivity(UserLoginBaseMapActivity.class);
        }
        // Finishing here means pressing back on the next screen does not return to the guide.
        finish();
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the last page leaves the guide.
            if ((int) v.getTag() == resIds.length - 1) {
                showNextScreen();
            }
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This keeps the focused dot in step with the selected page.
            focusPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}

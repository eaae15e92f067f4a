/*
 * Guide shown after AppFrameActivity sees a new version code. On create it stores Install as
 * "true" and saves the current version code, so later launches skip both the first-install setup
 * and this guide. It builds one guide image page per entry in resIds, each with an indicator dot
 * kept in step with the page. Tapping the last image opens the login screen. It also runs a
 * permission check for location and phone state through PermissionUtil.
 */
package com.seldelor.app.client;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvavan.app.lib.base.BaseActivity;
import com.telvavan.app.lib.base.SystemBarTintManager;
import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.seldelor.app.ui.screen.user.UserLoginActivity;

public class FlashGuideActivity extends BaseActivity {

    /**
     * Order of the guide pages. The last entry is index 3, the tag the click listener looks for.
     */
    private int[] resIds = new int[]{
            R.mipmap.guid01,
            R.mipmap.guid02,
            R.mipmap.guid03,
            R.mipmap.guid04
    };

    private ViewPager mPager;
    private LinearLayout pointLayout;
    private GeneralPagerAdapter pageAdapter;

    /**
     * Permissions passed to PermissionUtil.checkPermission when the pages are built.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_flash_guide);

        LazyApplication mApp = (LazyApplication) getApplication();
        // These stored values are what AppFrameActivity reads as Install and VerCode_Pre on the
        // next launch.
        mApp.getDBMrg().addParam("Install", "true");
        mApp.getDBMrg().addParam("VerCode_Pre", String.valueOf(DeviceUtil.getVersionCode(this)));
        mApp.getDBMrg().save();

        registerComponent();
    }

    private void registerComponent(){
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);
        // The dots are built and updated but stay hidden.
        pointLayout.setVisibility(View.GONE);

        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.setOnPageChangeListener(pagerListener);
        pageAdapter = new GeneralPagerAdapter();
        mPager.setAdapter(pageAdapter);

        // Each pass adds one page and one dot, so child i of pointLayout is the dot for page i;
        // focusPoint relies on this.
        for (int i = 0; i < resIds.length; i++){
            View page = inflate(R.layout.page_item_guide);
            ImageView img = (ImageView) page.findViewById(R.id.img_view);
            img.setImageResource(resIds[i]);
            // The page index is stored as the view's tag so the shared click listener can tell the
            // pages apart.
            img.setTag(i);
            img.setOnClickListener(listener);
            pageAdapter.addView(page);

            ImageView pointView = new ImageView(this);
            if(i==0){
                pointView.setImageResource(R.mipmap.point_focus);
            }else{
                pointView.setImageResource(R.mipmap.point_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) getResources().getDimension(R.dimen.guide_point_margin);
            params.setMargins(margin, 0, margin, 0);
            pointLayout.addView(pointView, params);
        }

        if(PermissionUtil.getInstance().checkPermission(this, PERMISSIONS)){

        }
    }

    /**
     * Highlights the dot at index and resets all the others. The loop runs over the adapter's page
     * count, so the dots must match the pages one to one.
     */
    private void focusPoint(int index){
        int count = pageAdapter.getCount();
        for(int i=0; i<count; i++){
            ImageView pointView = (ImageView)pointLayout.getChildAt(i);
            if(i == index){
                pointView.setImageResource(R.mipmap.point_focus);
            }else{
                pointView.setImageResource(R.mipmap.point_normal);
            }
        }
    }

    /**
     * Only on API 19 and above: makes the status bar translucent and tints it. Indexes 0, 1 and 2
     * each get their own guide colour, and any other value gets the transition colour.
     */
    private void changeTitleStyle(int resourceId){
        if(Build.VERSION.SDK_INT >= 19){
            setTranslucentStatus(true);              // 透明状态栏
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);

            // 设置状态栏颜色
            if(resourceId == 0){
                tintManager.setStatusBarTintResource(R.color.title_guide_three_color);
            }else if(resourceId == 1){
                tintManager.setStatusBarTintResource(R.color.title_guide_two_color);
            }else if(resourceId == 2){
                tintManager.setStatusBarTintResource(R.color.title_guide_one_color);
            }else{
                tintManager.setStatusBarTintResource(R.color.title_transition_color);
            }
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on){
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on){
            winParams.flags |= bits;
        }else{
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            // The tag is the Integer set in registerComponent, unboxed here.
            int index = (int)v.getTag();
            if (index == 3){
                startActivity(UserLoginActivity.class);
                finish();
            }
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        }

        @Override
        public void onPageSelected(int position){
            // Moves the highlighted dot to the page that was selected.
            focusPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state){ }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){

    }
}

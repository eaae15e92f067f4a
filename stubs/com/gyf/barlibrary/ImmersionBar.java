// Stand-in for ImmersionBar 2.3.x (com.gyf.barlibrary.ImmersionBar), which Maven Central does not
// serve. Lays the window out under a coloured or transparent status bar; a status bar view is
// sized to the status bar's height and given its colour.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity mActivity;
    private int mStatusBarColor = Color.BLACK;
    private View mStatusBarView;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    /** statusBarColor is a colour resource id. */
    public ImmersionBar statusBarColor(int statusBarColor) {
        mStatusBarColor = ContextCompat.getColor(mActivity, statusBarColor);
        return this;
    }

    /** The view that stands in for the status bar's area at the top of the layout. */
    public ImmersionBar statusBarView(View view) {
        mStatusBarView = view;
        return this;
    }

    public void init() {
        if (mActivity == null) return;
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(mStatusBarColor);
        if (mStatusBarView != null) {
            ViewGroup.LayoutParams params = mStatusBarView.getLayoutParams();
            if (params != null) {
                params.height = getStatusBarHeight();
                mStatusBarView.setLayoutParams(params);
            }
            mStatusBarView.setBackgroundColor(mStatusBarColor);
        }
    }

    public void destroy() {
        mActivity = null;
        mStatusBarView = null;
    }

    private int getStatusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
}

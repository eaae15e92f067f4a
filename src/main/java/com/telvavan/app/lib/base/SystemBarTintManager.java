package com.telvavan.app.lib.base;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar: a view of the status bar's height is laid over
 * the top of the window's decor view. Call after setting FLAG_TRANSLUCENT_STATUS.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private final SystemBarConfig config;
    private View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        this.config = new SystemBarConfig(activity.getResources());
    }

    /**
     * Adds the tint view on first enabling; disabling hides it.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarTintView == null) {
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView, params);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * colorRes is a colour resource id; nothing happens before the tint is enabled.
     */
    public void setStatusBarTintResource(int colorRes) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * Sizes of the system bars.
     */
    public static class SystemBarConfig {

        private final int statusBarHeight;

        SystemBarConfig(Resources res) {
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}

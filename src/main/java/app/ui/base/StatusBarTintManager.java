package app.ui.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours a translucent status bar by placing a view of the status bar's height at the top of
 * the window's decor view. The window must already have FLAG_TRANSLUCENT_STATUS set.
 */
public class StatusBarTintManager {

    public Activity activity;
    public boolean tintEnabled;
    public int tintResource;
    public View tintView;

    public StatusBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        this.tintEnabled = enabled;
    }

    public void setTintResource(int colorRes) {
        this.tintResource = colorRes;
    }

    /** Adds the tint view once, then keeps its colour and visibility in step with the settings. */
    public void apply() {
        if (tintView == null) {
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            tintView = new View(activity);
            tintView.setLayoutParams(params);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
        }
        tintView.setBackgroundResource(tintResource);
        tintView.setVisibility(tintEnabled ? View.VISIBLE : View.GONE);
    }
}

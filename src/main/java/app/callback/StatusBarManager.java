package app.callback;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏管理 in the manner of ImmersionBar: the content is laid out under the status bar, the bar
 * takes the given colour, and the title bar view is padded down by the bar's height. Below API 21
 * nothing changes.
 */
public class StatusBarManager {

    public Activity activity;
    public View titleBar;
    public int statusBarColor;

    public StatusBarManager(Activity activity) {
        this.activity = activity;
    }

    public void setTitleBar(View view) {
        this.titleBar = view;
    }

    /** A colour resource id. */
    public void setStatusBarColor(int colorRes) {
        this.statusBarColor = colorRes;
    }

    public void apply() {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(statusBarColor == 0 ? 0 : ContextCompat.getColor(activity, statusBarColor));
            if (titleBar != null) {
                int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
                titleBar.setPadding(titleBar.getPaddingLeft(), height, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            }
        }
    }
}

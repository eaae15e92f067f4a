package app.toolkit;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口工具
 */
public class WindowUtils {

    /**
     * Sets the activity window's alpha, e.g. 0.6 to dim it behind a popup and 1.0 to restore it.
     * The context must be an Activity.
     */
    public static void setWindowAlpha(Context context, float alpha) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }
}

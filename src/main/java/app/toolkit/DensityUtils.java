package app.toolkit;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtils {

    /** dp to px, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

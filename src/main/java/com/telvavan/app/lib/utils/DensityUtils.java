package com.telvavan.app.lib.utils;

import android.content.Context;

/**
 * dp/px conversion.
 */
public class DensityUtils {

    /**
     * Rounded to the nearest pixel, e.g. 10 dp at density 3.0 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

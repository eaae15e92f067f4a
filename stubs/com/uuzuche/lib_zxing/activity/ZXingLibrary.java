// Stand-in for the uuzuche zxing-library (com.uuzuche.lib_zxing.activity.ZXingLibrary), which
// Maven Central does not serve. Keeps the screen size, which CaptureFragment matches its camera
// preview size to.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    static int screenWidthPx;
    static int screenHeightPx;

    public static void initDisplayOpinion(Context context) {
        if (context == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }
}

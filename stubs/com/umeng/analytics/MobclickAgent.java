// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which Maven Central
// does not serve. There is no analytics service in this build: page visits and sessions are
// written to the log with their durations.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> sStarts = new HashMap<>();

    public static synchronized void onPageStart(String viewName) {
        sStarts.put("page:" + viewName, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(String viewName) {
        log("page " + viewName, sStarts.remove("page:" + viewName));
    }

    public static synchronized void onResume(Context context) {
        sStarts.put("session:" + context.getClass().getName(), System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context) {
        log("session " + context.getClass().getName(), sStarts.remove("session:" + context.getClass().getName()));
    }

    private static void log(String what, Long start) {
        Log.i(TAG, what + (start == null ? " ended without a start"
                : " lasted " + (System.currentTimeMillis() - start) + " ms"));
    }
}

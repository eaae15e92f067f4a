// Stand-in for JAnalytics (cn.jiguang.analytics.android.api.JAnalyticsInterface), which Maven
// Central does not serve. There is no analytics service in this build: events and page visits are
// written to the log, page visits with their duration.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JAnalyticsInterface {

    private static final String TAG = "JAnalytics";
    private static final Map<String, Long> sPageStarts = new HashMap<>();
    private static boolean sInitialized;

    public static void init(Context context) {
        sInitialized = true;
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void onEvent(Context context, Event event) {
        Log.i(TAG, (sInitialized ? "event " : "event before init ") + event);
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        sPageStarts.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = sPageStarts.remove(pageName);
        Log.i(TAG, "page " + pageName + (start == null ? " ended without a start"
                : " shown for " + (System.currentTimeMillis() - start) + " ms"));
    }
}

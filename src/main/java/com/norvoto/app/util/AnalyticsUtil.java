/*
 * Forwards a custom analytics event to the JAnalytics SDK with the caller's context, adding no
 * processing of its own.
 */
package com.norvoto.app.util;

import android.content.Context;

import cn.jiguang.analytics.android.api.Event;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

/**
 * 统计代码收集工具类
 */
public class AnalyticsUtil {

    /**
     * 事件统计
     */
    public static void unifiedEvent(Context context, Event event) {
        JAnalyticsInterface.onEvent(context, event);
    }
}

// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager), which Maven
// Central does not serve. This build has no XG push service, so registration gets no device token
// and reports a failure naming the app that asked.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private static final int ERROR_NO_SERVICE = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(context, ERROR_NO_SERVICE,
                    "XG push service not available for " + context.getPackageName());
        }
    }
}

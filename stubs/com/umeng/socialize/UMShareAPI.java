// Stand-in for the Umeng social SDK (com.umeng.socialize.UMShareAPI), which Maven Central does not
// serve. This build has no WeChat, QQ or Weibo client, so authorisation and user-info requests
// report an error naming the call, and grant nothing. A result only arrives through
// onActivityResult, for the QQ (11101) or Weibo (32973) request code, from an Intent whose extras
// are the platform's data: it goes to the listener of the last request.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int REQUEST_QQ = 11101;
    private static final int REQUEST_SINA = 32973;

    private static UMShareAPI sInstance;
    private SHARE_MEDIA mPendingPlatform;
    private int mPendingAction;
    private UMAuthListener mPendingListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI();
        return sInstance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        request(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        request(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    private void request(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        mPendingPlatform = platform;
        mPendingAction = action;
        mPendingListener = listener;
        if (listener == null) return;
        if (platform == null) {
            listener.onError(null, action, new IllegalArgumentException("no platform given"));
        } else if (!PlatformConfig.isConfigured(platform)) {
            listener.onError(platform, action, new IllegalStateException(platform + " is not configured in PlatformConfig"));
        } else {
            listener.onError(platform, action, new IllegalStateException(platform + " client not available"));
        }
    }

    /** Forgets the platform's authorisation. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (platform == mPendingPlatform) {
            mPendingListener = null;
        }
        if (listener != null) {
            listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener listener = mPendingListener;
        if (listener == null || (requestCode != REQUEST_QQ && requestCode != REQUEST_SINA)) return;
        mPendingListener = null;
        if (resultCode == Activity.RESULT_CANCELED || data == null || data.getExtras() == null) {
            listener.onCancel(mPendingPlatform, mPendingAction);
            return;
        }
        Bundle extras = data.getExtras();
        Map<String, String> result = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) result.put(key, value.toString());
        }
        listener.onComplete(mPendingPlatform, mPendingAction, result);
    }
}

// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), which Maven Central does not serve.
// This build has no QQ client: login and share report an error built from the call, and grant
// nothing. A result only arrives through onActivityResultData, from an Intent that carries QQ's
// result extras (key_response, or key_error_code/key_error_msg/key_error_detail).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final int ERROR_PARAM = -6;
    private static final int ERROR_NO_CLIENT = -4;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_CLIENT, "QQ client not available",
                    "login appId=" + mToken.getAppId() + " scope=" + scope));
        }
        return -1;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("shareToQzone", params, listener);
    }

    private void share(String call, Bundle params, IUiListener listener) {
        if (listener == null) return;
        // req_type 5 shares a local image; the other types share a link.
        String required = params.getInt("req_type", 1) == 5 ? "imageLocalUrl" : "targetUrl";
        if (params.get(required) == null) {
            listener.onError(new UiError(ERROR_PARAM, "传入参数有误!", call + " without " + required));
            return;
        }
        listener.onError(new UiError(ERROR_NO_CLIENT, "QQ client not available",
                call + " " + required + "=" + params.get(required)));
    }

    /** Hands a QQ result that came back to onActivityResult to listener; false if it is not one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        String response = data.getStringExtra("key_response");
        if (errorCode != 0 || response == null) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "response is not JSON", response));
        }
        return true;
    }
}

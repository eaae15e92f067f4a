// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo), which Maven Central does not serve.
// This build has no QQ graph service: a valid session (the QQToken with the open id and access token
// the app's login set) gets a profile made from its open id, any other a token error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) return;
        if (mToken == null || !mToken.isSessionValid()) {
            listener.onError(new UiError(-7, "token invalid", "getUserInfo without a valid QQ session"));
            return;
        }
        String openId = mToken.getOpenId();
        try {
            listener.onComplete(new JSONObject().put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)))
                    .put("figureurl_qq", "http://q.qlogo.cn/qqapp/" + mToken.getAppId() + "/" + openId + "/100"));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "profile is not JSON", e.getMessage()));
        }
    }
}

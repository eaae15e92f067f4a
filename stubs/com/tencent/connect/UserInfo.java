// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo), which Maven Central does not serve.
// This build has no QQ graph service, so a request reports an error naming what was asked.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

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
        listener.onError(new UiError(-6, "QQ user info service not available",
                "getUserInfo openid=" + mToken.getOpenId()));
    }
}

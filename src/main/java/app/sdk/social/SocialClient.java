/*
 * Wraps the QQ SDK's Tencent object: create builds it with Tencent.createInstance for an app id
 * and context, and every other method forwards to the same-named Tencent method, returning its
 * result unchanged. The only state held here is that one reference, so the token and open id
 * setters and getters all act on the same Tencent instance.
 */
package app.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ client over the QQ SDK's Tencent instance.
 */
public class SocialClient {

    public Tencent tencent;

    /**
     * Taking an existing Tencent lets several clients share one instance.
     */
    public SocialClient(Tencent tencent) {
        this.tencent = tencent;
    }

    public static SocialClient create(String appId, Context context) {
        return new SocialClient(Tencent.createInstance(appId, context));
    }

    /** login */
    public int login(Activity activity, String scope, IUiListener listener) {
        return tencent.login(activity, scope, listener);
    }

    /** setAccessToken */
    public void setAccessToken(String accessToken, String expiresIn) {
        tencent.setAccessToken(accessToken, expiresIn);
    }

    /** setOpenId */
    public void setOpenId(String openId) {
        tencent.setOpenId(openId);
    }

    /** getQQToken */
    public QQToken getQQToken() {
        return tencent.getQQToken();
    }

    /** getOpenId */
    public String getOpenId() {
        return tencent.getOpenId();
    }

    /** shareToQQ */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        tencent.shareToQQ(activity, params, listener);
    }
}

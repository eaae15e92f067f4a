package app.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ client over the QQ SDK's Tencent instance. The one-letter names are the ones its callers
 * use.
 */
public class SocialClient {

    public Tencent tencent;

    public SocialClient(Tencent tencent) {
        this.tencent = tencent;
    }

    public static SocialClient create(String appId, Context context) {
        return new SocialClient(Tencent.createInstance(appId, context));
    }

    /** login */
    public int f(Activity activity, String scope, IUiListener listener) {
        return tencent.login(activity, scope, listener);
    }

    /** setAccessToken */
    public void i(String accessToken, String expiresIn) {
        tencent.setAccessToken(accessToken, expiresIn);
    }

    /** setOpenId */
    public void j(String openId) {
        tencent.setOpenId(openId);
    }

    /** getQQToken */
    public QQToken e() {
        return tencent.getQQToken();
    }

    /** getOpenId */
    public String d() {
        return tencent.getOpenId();
    }

    /** shareToQQ */
    public void k(Activity activity, Bundle params, IUiListener listener) {
        tencent.shareToQQ(activity, params, listener);
    }
}

// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SHARE_MEDIA), which Maven Central
// does not serve. Only the platforms the app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}

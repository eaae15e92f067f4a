// Stand-in for the Umeng social SDK (com.umeng.socialize.PlatformConfig), which Maven Central does
// not serve. Keeps each platform's app id and secret; UMShareAPI refuses a platform without one.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> sConfigs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        sConfigs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        sConfigs.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sConfigs.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret});
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        return sConfigs.containsKey(platform);
    }
}

// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI, libammsdk), which has no
// Maven coordinates.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Whether the installed WeChat is new enough for the SDK's requests. */
    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}

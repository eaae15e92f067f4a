// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq, libammsdk), which has
// no Maven coordinates. IWXAPI.sendReq hands requests on to the served opensdk.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
    public String openId;
}

// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject, libammsdk),
// which has no Maven coordinates: the served opensdk class under the old name.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject extends com.tencent.mm.opensdk.modelmsg.WXWebpageObject
        implements WXMediaMessage.IMediaObject {
}

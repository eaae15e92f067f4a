// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage, libammsdk), which
// has no Maven coordinates. Its media objects are the served opensdk ones.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    public interface IMediaObject extends com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

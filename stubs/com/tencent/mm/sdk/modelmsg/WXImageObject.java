// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg.WXImageObject, libammsdk), which
// has no Maven coordinates: the served opensdk class under the old name.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject extends com.tencent.mm.opensdk.modelmsg.WXImageObject
        implements WXMediaMessage.IMediaObject {

    public WXImageObject(Bitmap bitmap) {
        super(bitmap);
    }
}

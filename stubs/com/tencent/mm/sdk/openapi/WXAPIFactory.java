// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory, libammsdk), which
// has no Maven coordinates. The API it creates delegates to the served opensdk's IWXAPI, turning
// the old request classes into the opensdk ones.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LegacyApi(com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId, checkSignature));
    }

    private static class LegacyApi implements IWXAPI {

        private final com.tencent.mm.opensdk.openapi.IWXAPI api;

        LegacyApi(com.tencent.mm.opensdk.openapi.IWXAPI api) {
            this.api = api;
        }

        @Override
        public boolean registerApp(String appId) {
            return api.registerApp(appId);
        }

        @Override
        public boolean isWXAppInstalled() {
            return api.isWXAppInstalled();
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
        }

        @Override
        public int getWXAppSupportAPI() {
            return api.getWXAppSupportAPI();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req old = (SendMessageToWX.Req) req;
                com.tencent.mm.opensdk.modelmsg.WXMediaMessage message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(
                        old.message == null ? null : old.message.mediaObject);
                if (old.message != null) {
                    message.title = old.message.title;
                    message.description = old.message.description;
                    message.thumbData = old.message.thumbData;
                }
                com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req request = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
                request.transaction = old.transaction;
                request.openId = old.openId;
                request.message = message;
                request.scene = old.scene;
                return api.sendReq(request);
            }
            if (req instanceof PayReq) {
                PayReq old = (PayReq) req;
                com.tencent.mm.opensdk.modelpay.PayReq request = new com.tencent.mm.opensdk.modelpay.PayReq();
                request.transaction = old.transaction;
                request.openId = old.openId;
                request.appId = old.appId;
                request.partnerId = old.partnerId;
                request.prepayId = old.prepayId;
                request.nonceStr = old.nonceStr;
                request.timeStamp = old.timeStamp;
                request.packageValue = old.packageValue;
                request.sign = old.sign;
                request.extData = old.extData;
                return api.sendReq(request);
            }
            // Any request other than a share or a payment gives false in this stub, unlike the
            // legacy SDK, which also sends its other request types, such as the SendAuth login
            // request.
            return false;
        }
    }
}

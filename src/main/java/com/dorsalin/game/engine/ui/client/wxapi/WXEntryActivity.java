/*
 * Turns WeChat SDK callbacks for login and sharing into app broadcasts. onCreate hands the
 * launching intent to the SDK, which calls back onReq or onResp. A successful login code is
 * exchanged for an access token (request tag 9990). Token success then triggers a user-info
 * request (tag 9991), whose result is broadcast with the openId, nickname and avatar URL.
 * Cancellations and errors broadcast a login-failure action, and a successful share broadcasts a
 * share-success action.
 */
package com.dorsalin.game.engine.ui.client.wxapi;

import android.content.Intent;
import android.os.Bundle;

import app.config.RemoteApi;
import app.net.response.Response;
import app.net.response2.WeChatTokenResponse;
import app.net.response2.WeChatUserResponse;
import app.ui.base.BaseActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the intent's request or response to onReq or onResp, with this
        // activity as the handler.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        System.out.println("~~~~~~~原生微信请求~~~~~~~");

    }

    @Override
    public void onResp(BaseResp resp) {

        // Responses of any other type are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH ||
                resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            System.out.println("~~~~~~~原生微信回调~~~~~~~" + resp.errCode + "~~~" + resp.errStr);
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Intent cancelIntent = new Intent();
                    cancelIntent.setAction("task_login_user_info_fail");
                    sendBroadcast(cancelIntent);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                        // The cast is valid only because the enclosing check confirmed the type is
                        // COMMAND_SENDAUTH.
                        String code = ((SendAuth.Resp) resp).code;
                        // Passing this as the callback routes the token result to
                        // onResponseSuccess with tag 9990.
                        RemoteApi.getInstance().getWeixinAccessToken(code, false, this);
                    } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        Intent shareSuccessIntent = new Intent();
                        shareSuccessIntent.setAction("task_share_success");
                        sendBroadcast(shareSuccessIntent);
                    }
                    break;
                // Any other error code, for login and share alike, sends the login-failure action.
                default:
                    Intent failIntent = new Intent();
                    failIntent.setAction("task_login_user_info_fail");
                    sendBroadcast(failIntent);
                    break;
            }
            // Runs for every handled type and error code, after the broadcast is sent or the
            // request is issued.
            finish();
        }
    }

    @Override
    public void onResponseSuccess(int tag, Response data) {
        // 9990: access token request, 9991: user info request
        if (tag == 9990) {
            WeChatTokenResponse weChatTokenResponse = (WeChatTokenResponse) data;
            // Code 0 means success: the token and openId feed the user-info request, and the
            // activity is not finished on this path.
            if (weChatTokenResponse.getCode() == 0) {
                RemoteApi.getInstance().getWeixinUserInfo(weChatTokenResponse.accessToken, weChatTokenResponse.openId, false, this);
                return;
            }
            Intent failIntent = new Intent();
            failIntent.setAction("task_login_user_info_fail");
            sendBroadcast(failIntent);
            finish();
            return;
        }
        // Any other tag falls through without broadcasting or finishing.
        if (tag == 9991) {
            WeChatUserResponse weChatUserResponse = (WeChatUserResponse) data;
            Intent open;
            if (weChatUserResponse.getCode() == 0) {
                open = new Intent();
                open.setAction("task_login_user_info_success");
                open.putExtra("openId", weChatUserResponse.openId);
                open.putExtra("userName", weChatUserResponse.nickname);
                open.putExtra("userIcon", weChatUserResponse.headImageUrl);

            } else {
                open = new Intent();
                open.setAction("task_login_user_info_fail");
            }
            // Limits this broadcast to receivers in this app's package, which the earlier
            // broadcasts do not set.
            open.setPackage(getPackageName());
            sendBroadcast(open);
            finish();
        }
    }
}

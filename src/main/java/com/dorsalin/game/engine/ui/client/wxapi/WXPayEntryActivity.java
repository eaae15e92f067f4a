package com.dorsalin.game.engine.ui.client.wxapi;

import android.content.Intent;
import android.os.Bundle;

import app.ui.base.BaseActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: 微信以支付结果打开本界面，结果以广播 pay_success / pay_fail 发给等待的界面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay results are handled; a cancel or an error counts as a failed payment.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "pay_success" : "pay_fail");
            // The pay screens register their receivers as not exported, so the broadcast stays in
            // this app's package.
            result.setPackage(getPackageName());
            sendBroadcast(result);
            finish();
        }
    }
}

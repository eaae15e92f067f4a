package com.norvoto.app.ui.popup;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.dorsalin.game.engine.ui.client.wxapi.WXEntryActivity;
import com.norvoto.app.client.LazyApplication;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share: the share page the server makes for the target, sent to QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class AppShareActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void sharesTheServersPageToQqAndWeChat() {
        String userId = TestSupport.signIn("13800138051", "secret1");
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // as the QR code page's share button opens it
        Intent open = new Intent(app, AppShareActivity.class).putExtra("type", "register").putExtra("target", userId).putExtra("shareQQ", true);
        AppShareActivity share = Robolectric.buildActivity(AppShareActivity.class, open).setup().get();
        assertTrue(idleUntil(5000, () -> !app.getConfig().title.isEmpty()));
        assertEquals("http://web.stockapp.example/share/register.html?target=" + userId, app.getConfig().title);
        assertEquals("玩股成金App，为您开启人工智能炒股新技能", app.getConfig().content);

        // this host has no QQ: the QQ stand-in answers with an error
        share.findViewById(R.id.share_to_qq_layout).performClick();
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // WeChat, once it has sent the message, answers through WXEntryActivity
        share.findViewById(R.id.share_to_wx_layout).performClick();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertTrue(idleUntil(5000, share::isFinishing));
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }
}

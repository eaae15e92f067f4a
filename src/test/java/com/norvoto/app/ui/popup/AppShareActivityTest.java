/*
 * Tests two share popups. AppShareActivity, opened for a register target, gets the share page from
 * StandInServer and stores its URL and text in the application's config. It then shows a failure
 * toast for QQ and closes after WeChat's success answer reaches WXEntryActivity.
 * AppShareAllWayActivity is checked for the thumbnail it hands to WeChat: the test wraps app.wxApi
 * in a dynamic proxy that records each sendReq and passes every call on to the real API, then
 * reads the bytes of the first recorded request.
 */
package com.norvoto.app.ui.popup;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.dorsalin.game.engine.ui.client.wxapi.WXEntryActivity;
import com.norvoto.app.client.LazyApplication;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
        // Polling until the config title is no longer empty waits for the server's answer.
        assertTrue(idleUntil(5000, () -> !app.getConfig().title.isEmpty()));
        // The title field holds the share page's URL, built from the type and the target passed in
        // the intent.
        assertEquals("http://web.stockapp.example/share/register.html?target=" + userId, app.getConfig().title);
        assertEquals("玩股成金App，为您开启人工智能炒股新技能", app.getConfig().content);

        // this host has no QQ: the QQ stand-in answers with an error
        share.findViewById(R.id.share_to_qq_layout).performClick();
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast());
        // A failed QQ share leaves the popup open.
        assertFalse(share.isFinishing());

        // WeChat, once it has sent the message, answers through WXEntryActivity
        share.findViewById(R.id.share_to_wx_layout).performClick();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Unlike the pay result, no targetClassName is set here; the intent that send starts is
        // handed to WXEntryActivity below.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // The popup finishes asynchronously after the answer is handled, hence the poll.
        assertTrue(idleUntil(5000, share::isFinishing));
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics mode makes Bitmap pixels and PNG compression real, so the file holds a
     * genuine PNG whose size depends on its pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsAnIconOfAFewKilobytesToWeChatAsItIs() throws Exception {
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // a plain 64x64 icon, whose PNG is a few KB: well under WeChat's 32 KB thumbnail limit
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64 * 64; i++) {
            // Each pixel gets its colour from its x and y; for example, i = 65 is x 1, y 1, giving
            // rgb(4, 4, 128), so the image is not a flat fill.
            icon.setPixel(i % 64, i / 64, Color.rgb(i % 64 * 4, i / 64 * 4, 128));
        }
        File file = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The real API is kept so the proxy can forward every call to it, including sendReq.
        IWXAPI wx = app.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        app.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) {
                sent.add((BaseReq) a[0]);
            }
            return m.invoke(wx, a);
        });
        Intent open = new Intent(app, AppShareAllWayActivity.class).putExtra("shareUrl", "http://web.stockapp.example/share/app.html")
                .putExtra("title", "玩股成金").putExtra("content", "AI炒股").putExtra("icon", "file://" + file.getAbsolutePath());
        AppShareAllWayActivity share = Robolectric.buildActivity(AppShareAllWayActivity.class, open).setup().get();
        share.findViewById(R.id.share_to_wx_layout).performClick();
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the format of the thumbnail.
        byte[] thumb = ((SendMessageToWX.Req) sent.get(0)).message.thumbData;
        // sent as its lossless PNG, not squeezed to the lowest JPEG quality
        assertEquals("PNG", new String(thumb, 1, 3, "US-ASCII"));
    }
}

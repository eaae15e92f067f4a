/*
 * Builds the intent WeChat would deliver after a user allows sign-in: a SendAuth response is put
 * into a bundle and handed to the SDK's MMessageActV2.send, whose started intent is captured.
 * WXEntryActivity is then run on that intent while a login screen is already open. The test checks
 * that the entry screen finishes, that the login screen moves on to HomeContainerActivity, and
 * that the signed-in user is the one StandInServer holds. Each test gets a fresh server and has it
 * stopped afterwards.
 */
package com.dorsalin.game.engine.ui.client.wxapi;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.screen.login.UserLoginBaseMapActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockapp.server.StandInServer;

/** WeChat sign-in: WeChat hands its SendAuth answer to WXEntryActivity, which fetches the user and tells the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The intent with which WeChat opens the app's WXEntryActivity after the user allowed the sign-in. */
    private static Intent weChatAnswers(Application app, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "login_by_wx_PlayCoins";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The send starts an activity from the application, which Robolectric records instead of
        // launching; getNextStartedActivity takes that intent so the extra can be added and
        // WXEntryActivity built from it.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void weChatSignInRegistersTheWeChatUser() {
        // The login screen listens for the user WXEntryActivity fetches (WeChat itself is not installed here).
        UserLoginBaseMapActivity login = Robolectric.buildActivity(UserLoginBaseMapActivity.class).setup().get();

        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(app, "wx-code-1")).setup().get();
        // idleUntil polls every 100 ms for up to 5 seconds while running the looper, so the server
        // replies can arrive and the entry screen can finish.
        assertTrue(idleUntil(5000, entry::isFinishing));
        // Peeked first so that waiting does not take the intent off the list before the assertion
        // below reads it.
        assertTrue(idleUntil(5000, () -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(HomeContainerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getUserInfo().nickname.startsWith("微信用户"));
        // The server's id for the stored user name must equal the id the app stored, tying the
        // signed-in user to the account the server made.
        assertEquals(StandInServer.userId(app.getUserInfo().name), app.getUserInfo().userId);
    }
}

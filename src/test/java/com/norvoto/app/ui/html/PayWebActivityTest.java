/*
 * Walks the VIP pay flow against StandInServer. The mine tab's VIP row opens a web page that
 * depends on whether the user has paid, the page's PayBridge sets a price, and the buy button
 * places an order. A WeChat pay result delivered to WXPayEntryActivity then decides whether
 * PayWebActivity closes. weChatPayAnswers builds that result by letting MMessageActV2.send start
 * the entry activity and capturing the intent it starts. In these tests, ERR_OK together with a
 * server-side grant closes the page and fills the user's tags, while a cancel leaves both as they
 * were.
 */
package com.norvoto.app.ui.html;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.home.tab.SignedInHome;
import app.ui.web.bridge.PayBridge;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.dorsalin.game.engine.ui.client.wxapi.WXPayEntryActivity;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stockapp.server.StandInServer;

/** VIP pay: the pay page's bridge sets the price, the order goes to WeChat Pay, and WeChat's answer reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The address that the page opened by the mine tab's VIP row loads. */
    private static String vipRow(HomeContainerActivity home, Class<? extends Activity> page) {
        // Switch to the mine tab (index 3) and wait for its fragment before tapping the VIP row
        // inside it.
        home.tabLayouts[3].performClick();
        idle(200);
        home.mineFragment.getView().findViewById(R.id.user_info_info_layout).performClick();
        // SignedInHome.follow returns the activity of the given class that the tap opened; the
        // result is the last URL its web view loaded.
        return shadowOf((WebView) SignedInHome.follow(page).findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** From the start: the VIP row opens the settings' pay page, and for a paid user the settings' user-service page. */
    @Test
    public void theVipRowOpensThePagesOfTheSettings() {
        HomeContainerActivity home = SignedInHome.open("13800138043");
        String userId = ((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo().userId;
        // For an unpaid user the pay URL setting is loaded with the userId appended as the only
        // query parameter.
        assertEquals(StandInServer.setting("settings.portal.pay.v2.url") + "?userId=" + userId, vipRow(home, PayWebActivity.class));

        StandInServer.grantVip(userId); // the test's own grant
        // After the grant, the home screen from SignedInHome.home("AI") is used, and its VIP row
        // opens CenterWebActivity at the user-service URL setting.
        assertEquals(StandInServer.setting("settings.portal.user.service.url") + "?userId=" + userId, vipRow(SignedInHome.home("AI"), CenterWebActivity.class));
    }

    /** The intent with which WeChat opens the app's WXPayEntryActivity with a pay result. */
    private static Intent weChatPayAnswers(LazyApplication app, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes errCode and the other response fields into the bundle that the args
        // carry.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts the target activity through the application, so Robolectric records the
        // intent.
        MMessageActV2.send(app, args);
        // The captured intent gets the wx_token_key extra and is handed to the caller, which
        // builds the entry activity from it.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void anOrderStaysUnpaidUntilWeChatReportsThePayment() {
        String userId = TestSupport.signIn("13800138041", "secret1");
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class).setup().get();
        WebView page = (WebView) pay.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?userId=" + userId));

        // the H5 page picks a service through the bridge it was given
        ((PayBridge) shadowOf(page).getJavascriptInterface("PayJSFunc")).toPayNotify(9900, "1");
        idle(200);
        // toPayNotify(9900, ...) is shown as 99.0, which is 9900 divided by 100.
        assertEquals("￥99.0", ((TextView) pay.findViewById(R.id.pay_money)).getText().toString());

        pay.findViewById(R.id.pay_buy).performClick();
        // Two seconds let the order request finish; with no WeChat answer yet, the tags stay empty
        // and the page stays open.
        idle(2000);
        assertTrue(app.getUserInfo().tags.isEmpty());
        assertFalse(pay.isFinishing());

        // WeChat reports the payment (the server, told by WeChat Pay, now lists the service)
        StandInServer.grantVip(userId);
        // The grant comes before the result so that anything the app fetches after ERR_OK already
        // lists the service.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayAnswers(app, BaseResp.ErrCode.ERR_OK)).setup().get();
        // The entry activity finishes right after handing the result on.
        assertTrue(result.isFinishing());
        // The pay page closes asynchronously, so poll for up to 5 s.
        assertTrue(idleUntil(5000, pay::isFinishing));
        assertEquals("服务购买成功", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getUserInfo().tags.isEmpty());
    }

    @Test
    public void aCancelledPaymentBuysNothing() {
        TestSupport.signIn("13800138042", "secret1");
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class).setup().get();
        WebView page = (WebView) pay.findViewById(R.id.web_view);
        ((PayBridge) shadowOf(page).getJavascriptInterface("PayJSFunc")).toPayNotify(9900, "1");
        pay.findViewById(R.id.pay_buy).performClick();
        idle(1000);

        // ERR_USER_CANCEL, with no grant on the server.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayAnswers(app, BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
        assertTrue(result.isFinishing());
        // 2 s of idle gives any reaction to the cancel time to happen before asserting that the
        // page is still open.
        idle(2000);
        assertFalse(pay.isFinishing());
        assertTrue(app.getUserInfo().tags.isEmpty());
        // The success text must not be the latest toast; no toast at all (null) also passes.
        assertFalse("服务购买成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}

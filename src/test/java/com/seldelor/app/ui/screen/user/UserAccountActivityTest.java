/*
 * Tests buying coins through WeChat Pay and listing coin records, each with a user signed in to a
 * server started in setUp. setUp installs a WeChat package in Robolectric's package manager so the
 * WeChat SDK treats payment as available. In the first test the pay screen creates an order; the
 * coins appear only after the server marks the order paid and weChatPayAnswers has delivered an
 * ERR_OK result to WXPayEntryActivity. The second test creates 21 orders directly through
 * ConnectionManager, pays them all and pages through the records.
 */
package com.seldelor.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.dorsalin.game.engine.ui.client.wxapi.WXPayEntryActivity;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.CoinsRecordElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.telvavan.app.lib.ui.view.RefreshListView;
import com.telvavan.app.lib.utils.Encrypt;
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
import org.robolectric.annotation.Config;

import stockapp.server.StandInServer;

/** Coins: a WeChat order (10000) stays unpaid until WeChat Pay reports it; then the coins and their record (9800) show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class UserAccountActivityTest {

    /**
     * The application under test; its package manager and started-activity queue are reached
     * through its shadow.
     */
    private LazyApplication app;
    /**
     * The signed-in user; its userId is used for server calls and order signatures.
     */
    private UserElement user;

    /** WeChat's public signing certificate, which the WeChat SDK checks before it talks to WeChat. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        // WeChat is installed before any screen is built, so the pay screen can find it.
        installWeChat();
        user = OlderSupport.signIn("13400009999", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Like the settings test's helper, but static and taking the screen to click from, so it also
     * works from screens other than the first.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The device has a WeChat that can pay (its open SDK version above 0x22000001). */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // 0x28000000 is above 0x22000001, so the installed version counts as one that can pay.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat opens the app's WXPayEntryActivity with its pay result. */
    private Intent weChatPayAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The pay response is written into a bundle, the form in which the SDK sends it between
        // apps.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts an activity aimed at the app's WXPayEntryActivity; Robolectric records it
        // instead of launching it, and the next line takes that intent.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void boughtCoinsArriveOnlyWhenWeChatReportsThePayment() {
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        UserPayActivity pay = open(account, R.id.forecast_release, UserPayActivity.class);
        // The user starts with no coins.
        assertEquals("0", ((TextView) pay.findViewById(R.id.user_coins)).getText().toString());
        pay.findViewById(R.id.pay_goods_1).performClick();
        pay.findViewById(R.id.pay_now).performClick();
        ListView sheet = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.telvavan.app.lib.R.id.list_menu);
        // Position 1 of the payment sheet is WeChat Pay.
        sheet.performItemClick(null, 1, 0); // 微信支付
        idle(2000);
        // Two seconds after the order is placed, the coins are still 0: an unpaid order adds none.
        assertEquals("0", ((TextView) pay.findViewById(R.id.user_coins)).getText().toString());

        // WeChat Pay tells the server, and WeChat the app, that the order is paid
        assertEquals(5000, StandInServer.payOlderOrders(user.userId));
        // Given ERR_OK, the entry activity finishes itself once it has handled the result.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayAnswers(BaseResp.ErrCode.ERR_OK)).setup().get().isFinishing());
        assertTrue(idleUntil(5000, () -> "5000".equals(((TextView) pay.findViewById(R.id.user_coins)).getText().toString())));

        UserPayListActivity records = open(account, R.id.layout_share, UserPayListActivity.class);
        ListAdapter list = ((HeaderViewListAdapter) ((ListView) records.findViewById(R.id.list_pay)).getAdapter()).getWrappedAdapter();
        // Exactly one record, for the single paid order.
        assertTrue(idleUntil(5000, () -> list.getCount() == 1));
        CoinsRecordElement record = (CoinsRecordElement) list.getItem(0);
        // A purchase is recorded with purpose "CHARGE" and its value as a string.
        assertEquals("CHARGE", record.mRecordPurpose);
        assertEquals("5000", record.mRecordValue);
    }

    @Test
    public void aPageOfRecordsThatFailedOffLineLoadsBackOnLine() {
        String desc = "玩币充值：5000";
        for (int i = 0; i < 21; i++) {
            // The signature is md5 of md5 of the string concatenation of userId, 5000 and desc: a
            // userId of "42" gives "425000玩币充值：5000".
            OlderSupport.send(l -> ConnectionManager.getInstance().requestWXPayCreateOrder(5000, desc,
                    Encrypt.md5(Encrypt.md5(user.userId + 5000 + desc)), "", false, l));
        }
        // 21 orders of 5000 coins each, 105000 in all.
        assertEquals(21 * 5000, StandInServer.payOlderOrders(user.userId)); // 21 records: a full first page and one more
        UserPayListActivity records = Robolectric.buildActivity(UserPayListActivity.class).setup().get();
        RefreshListView list = (RefreshListView) records.findViewById(R.id.list_pay);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 20 rows, leaving one record for the second page.
        assertTrue(idleUntil(5000, () -> rows.getCount() == 20));

        // the phone is off line as the user reaches the end; back on line, the end loads the second page
        OlderSupport.reachEndOffLine(records, list);
        OlderSupport.scrollToEnd(list);
        // Exactly 21 rows: the second page adds the one remaining record.
        assertTrue(idleUntil(5000, () -> rows.getCount() == 21));
    }
}

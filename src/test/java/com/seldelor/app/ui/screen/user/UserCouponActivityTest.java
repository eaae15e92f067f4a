/*
 * Tests coupons granted on the server, from their listing under 我的卡券 to their use on a stock's
 * AI-signal right. coupons() opens the account screen and follows its coupon row each time it is
 * called, so each call shows a freshly loaded list. The test grants a coupon, checks its row, runs
 * the sync so the application holds the coupon, buys the right on a quote with it, and opens the
 * list again to see it gone. OlderScreens records the opened activities so tearDown closes them
 * before the server stops.
 */
package com.seldelor.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.ui.screen.stock.RealTicketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stockapp.server.StandInServer;

/** The older program's coupons (10020): listed under 我的卡券, and spent on a stock's AI-signal right (9010) instead of coins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class UserCouponActivityTest {

    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call opens a new account screen and coupon screen, so a second call shows the list as
     * the server holds it at that moment.
     */
    private ListView coupons() {
        UserAccountActivity account = screens.open(Robolectric.buildActivity(UserAccountActivity.class));
        account.findViewById(R.id.layout_forecast).performClick();
        return (ListView) screens.next(account, UserCouponActivity.class).findViewById(R.id.list_coupon);
    }

    @Test
    public void aGivenCouponIsListedAndPaysForAStocksAISignals() {
        // The grant comes before the list opens, so the first load already includes the coupon.
        StandInServer.grantCoupon(OlderSupport.signIn("13600008881", "secret1").userId); // the test's own grant
        ListView list = coupons();
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("智能选股免费券", text(row, R.id.item_coupon_name));
        // The date range must be two dates, each with a four-digit year and two-digit month and
        // day.
        assertTrue(text(row, R.id.item_coupon_date).matches("使用日期：\\d{4}年\\d\\d月\\d\\d日-\\d{4}年\\d\\d月\\d\\d日"));

        // the start's sync service loads the usable coupons; the quote's third button offers the free pick
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // The sync service must be running before the broadcast, or the coupon would not reach the
        // application's list.
        app.startSynchService();
        OlderSupport.startServices();
        app.sendSynchBroadcast();
        assertTrue(idleUntil(5000, () -> app.getCouponArr().size() == 1));
        TicketElement stock = new TicketElement();
        stock.code = "B600519";
        stock.name = "贵州茅台";
        RealTicketActivity quote = screens.open(Robolectric.buildActivity(RealTicketActivity.class,
                new Intent(app, RealTicketActivity.class).putExtra("ticket", stock)));
        quote.findViewById(R.id.btn_choose3).performClick();
        View offer = shadowOf(app).getLatestPopupWindow().getContentView();
        // With the coupon in the application's list, the offer reports one free pick left.
        assertTrue(text(offer, R.id.recommend_buy_coupon_txt).startsWith("您还剩1张智能选股免费券"));
        offer.findViewById(R.id.recommend_buy_power).performClick();
        assertTrue(idleUntil(5000, () -> "购买成功".equals(ShadowToast.getTextOfLatestToast())));
        // bought without coins (the user has none); the coupon is spent
        ListView after = coupons();
        // The empty list looks the same before and after the load, so a fixed wait is used instead
        // of polling for a count of 0.
        TestSupport.idle(1000);
        assertEquals(0, after.getAdapter().getCount());
    }
}

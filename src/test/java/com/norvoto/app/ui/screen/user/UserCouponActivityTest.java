/*
 * Tests UserCouponActivity as the mine tab opens it, and the pay page it leads to.
 * couponsOfTheMineTab hosts a MineTabFragment in a bare FragmentActivity, clicks its coupon row
 * and builds the started screen. One test expects an account without coupons to see the empty
 * layout. The other grants coupons with grantCoupon and checks the first row, then opens
 * PayWebActivity from it and calls the page's pay notice through PayBridge. It picks the second
 * coupon and checks the price, then buys and expects one coupon left and no tags on the user.
 */
package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.rank.Gift;
import app.ui.home.tab.MineTabFragment;
import app.ui.web.bridge.PayBridge;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.html.PayWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockapp.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static UserCouponActivity couponsOfTheMineTab() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineTabFragment mine = new MineTabFragment();
        // commitNow attaches the fragment synchronously, so getView below returns its view.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        mine.getView().findViewById(R.id.home_four_user_coupon_layout).performClick();
        return Robolectric.buildActivity(UserCouponActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMineTabOpensTheUsersCoupons() {
        TestSupport.signIn("13800138071", "secret1");
        UserCouponActivity coupons = couponsOfTheMineTab();
        // A fixed one-second idle is used instead of a condition, because an empty adapter is also
        // the state before loading.
        idle(1000);
        // this user was given no coupon
        assertEquals(0, coupons.adapter.getCount());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void aGivenCouponIsListedAndTakenOffAnUnpaidOrderOnThePayPage() {
        StandInServer.grantCoupon(TestSupport.signIn("13800138072", "secret1")); // the test's own grant
        UserCouponActivity coupons = couponsOfTheMineTab();
        ListView list = (ListView) coupons.findViewById(R.id.user_coupon_list);
        // After the grant, the list must hold two coupons.
        assertTrue(idleUntil(5000, () -> coupons.adapter.getCount() == 2));
        View row = coupons.adapter.getView(0, null, list);
        assertEquals("20", text(row, R.id.item_coupon_number));
        assertEquals("开通VIP满50元减20元", text(row, R.id.item_coupon_purpose));

        // With a null view this still runs the list's item click for row 0, which starts the pay
        // page.
        list.performItemClick(null, 0, 0);
        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class, shadowOf(coupons).getNextStartedActivity()).setup().get();
        View page = pay.getWindow().getDecorView();
        assertTrue(idleUntil(5000, () -> text(page, R.id.pay_coupon_number).equals("当前可用 2 张券")));
        // the H5 page picks a ¥99 service through its bridge; the user picks the 9折 coupon over the ¥20 one the page chose
        ((PayBridge) shadowOf((WebView) pay.findViewById(R.id.web_view)).getJavascriptInterface("PayJSFunc")).toPayNotify(9900, "1");
        idle(200);
        pay.findViewById(R.id.pay_coupon_choose_layout).performClick();
        ListView picks = (ListView) pay.findViewById(R.id.pay_coupon_list);
        picks.performItemClick(null, 1, 0);
        // Worked: ¥99 with the 9折 coupon, that is 90 percent, gives 99 × 0.9 = 89.1, shown as
        // "￥89.1". The ¥20 coupon would have given 79.
        assertEquals("￥89.1", text(page, R.id.pay_money));

        pay.findViewById(R.id.pay_buy).performClick();
        // the order took the coupon (the page's reload lists the other one) and stays unpaid
        assertTrue(idleUntil(5000, () -> text(page, R.id.pay_coupon_number).equals("当前可用 1 张券")));
        // The coupon left at row 0 after the reload has type "0".
        assertEquals("0", ((Gift) picks.getAdapter().getItem(0)).type);
        // Empty tags on the user's info are the check that the order stayed unpaid.
        assertTrue(((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo().tags.isEmpty());
    }
}

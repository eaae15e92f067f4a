/*
 * Tests the stock quote screen and the screens reached from it, each against a server started in
 * setUp. OlderScreens records the activities each test opens, so tearDown closes them all before
 * the server stops. openQuote builds RealTicketActivity with a TicketElement extra and waits until
 * both the price text and the k-line data are present; the five tests that use it then click tab
 * buttons and read views, popups, toasts and started activities. popup() always reads the popup
 * window shown last, so each call sees only the newest popup. Two tests leave the quote screen
 * out: one parses a raw 9003 reply, one pages a ranking list.
 */
package com.seldelor.app.ui.screen.stock;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.AppFrameActivity;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.client.TransparentNewUserActivity;
import com.seldelor.app.client.TransparentUserChooseActivity;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.view.klinewhite.KlineView;
import com.telvavan.app.lib.ui.view.RefreshListView;

import java.util.List;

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

/** A stock's quote: its minute (9003, 9005) and k-line (9001) pages, the landscape chart, a forecast (6002, 6003), the AI-stock right (9010, with the new-user package's coupon: 10011). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class RealTicketActivityTest {

    /**
     * Opens activities and follows the ones they start (open, next, reached); tearDown relies on
     * it to close everything it opened.
     */
    private final OlderScreens screens = new OlderScreens();
    private RealTicketActivity quote;

    @Before
    public void setUp() {
        OlderSupport.startServer();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    /** The quote of 贵州茅台 as a search row opens it, once its price and k-line have come. */
    private void openQuote() {
        TicketElement ticket = new TicketElement();
        ticket.code = "B600519";
        ticket.name = "贵州茅台";
        quote = screens.open(Robolectric.buildActivity(RealTicketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RealTicketActivity.class).putExtra("ticket", ticket)));
        // Both conditions are needed because the tests read the price and the chart's data source
        // straight after this returns.
        assertTrue(idleUntil(5000, () -> text(quote, R.id.tv_normal).length() > 0 && chart(quote).getDataSource() != null));
    }

    private static KlineView chart(Activity screen) {
        // The portrait quote uses the klinewhite KlineView; the landscape screen's chart is a
        // different class and is cast separately.
        return (KlineView) screen.findViewById(R.id.kline_view);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The points of the minute line the chart draws. */
    private static int minutePoints(View chart) {
        try {
            // minArr is private, so it is read by reflection; a renamed field surfaces as an
            // IllegalStateException, not as a silent count of zero.
            java.lang.reflect.Field line = chart.getClass().getDeclaredField("minArr");
            line.setAccessible(true);
            // A null list counts as zero points, so a poll can keep running until the minute data
            // arrives.
            return line.get(chart) == null ? 0 : ((List<?>) line.get(chart)).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theQuoteShowsItsMinuteAndKlinePagesAndItsLandscapeChart() {
        OlderSupport.signIn("13600007771", "secret1");
        openQuote();
        String price = text(quote, R.id.tv_normal);
        // The quote's time reads 15:00, and the minute line is expected to run up to it.
        assertEquals("15:00", text(quote, R.id.tv_time));
        View minute = quote.findViewById(R.id.minute_view);
        assertTrue(idleUntil(5000, () -> minutePoints(minute) == 240)); // 9:30 up to the quote's 15:00

        // btn_choose2 switches to the k-line page, whose last bar's close, formatted to two
        // decimals, must equal the shown price: a close of 1712.5 gives "1712.50".
        quote.findViewById(R.id.btn_choose2).performClick();
        TicketElement[] bars = chart(quote).getDataSource().tickets;
        assertEquals(price, String.format("%.2f", bars[bars.length - 1].close));
        assertTrue(chart(quote).isShown());

        quote.findViewById(R.id.img_fulll).performClick();
        // next takes the activity the quote started and checks that it is a
        // RealTicketLandscapeActivity2.
        RealTicketLandscapeActivity2 landscape = screens.next(quote, RealTicketLandscapeActivity2.class);
        assertTrue(idleUntil(5000, () -> price.equals(text(landscape, R.id.tv_normal))));
        // The landscape chart is the klineblack KlineView, so it is named in full to tell it apart
        // from the imported klinewhite one.
        com.seldelor.app.ui.view.klineblack.KlineView wide = (com.seldelor.app.ui.view.klineblack.KlineView) landscape.findViewById(R.id.kline_view);
        assertTrue(idleUntil(5000, () -> wide.getDataSource() != null && wide.isShown()));
        // The landscape chart carries as many bars as the portrait one.
        assertEquals(bars.length, wide.getDataSource().tickets.length);
        landscape.findViewById(R.id.tv_minute).performClick();
        // The landscape minute line must reach the same 240 points, given a slightly longer limit
        // than the other polls.
        assertTrue(idleUntil(6000, () -> minutePoints(landscape.findViewById(R.id.minute_view)) == 240));
    }

    @Test
    public void aForecastPostedFromTheQuoteIsListedOnIt() {
        // This sign-in sets the nickname later read from the forecast row, and 500 coins, enough
        // for the 500-coin stake chosen below.
        OlderSupport.signIn("13600007772", "secret1", "老张", 500);
        openQuote();
        quote.findViewById(R.id.btn_forest).performClick();
        // peek keeps the intent queued for screens.next and keeps a reference to it for the
        // receiveResult call after the release screen finishes.
        Intent sent = shadowOf(quote).peekNextStartedActivity();
        StockForecastReleaseActivity release = screens.next(quote, StockForecastReleaseActivity.class);
        // The release screen's chart (klinewhite2) must show the same number of bars as the
        // quote's chart.
        assertEquals(chart(quote).getDataSource().mCount, ((com.seldelor.app.ui.view.klinewhite2.KlineView) release.findViewById(R.id.kline_view)).getDataSource().mCount);

        release.findViewById(R.id.layout_rise).performClick();
        popup().findViewById(com.telvavan.app.lib.R.id.btn_cancel).performClick(); // the wheel's first: +5%
        release.findViewById(R.id.layout_period).performClick();
        popup().findViewById(com.telvavan.app.lib.R.id.btn_cancel).performClick(); // 2 trading days
        release.findViewById(R.id.layout_coins).performClick();
        popup().findViewById(R.id.forecast_coins_choose_left_layout).performClick(); // 500 coins
        release.findViewById(R.id.btn_release).performClick();
        // The release button opens a confirm popup, whose forecast_release button sends the
        // forecast.
        popup().findViewById(R.id.forecast_release).performClick();
        assertTrue(idleUntil(5000, release::isFinishing));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Robolectric does not pass a finished activity's result back by itself, so the release
        // screen's result code is handed to the quote with the intent that started it.
        shadowOf(quote).receiveResult(sent, shadowOf(release).getResultCode(), null);
        quote.findViewById(R.id.btn_switch2).performClick();
        ListView list = (ListView) quote.findViewById(R.id.list_news);
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() == 3)); // the two headers and the forecast
        // Position 2 is the first row after the two headers, here the new forecast.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("老张", ((TextView) row.findViewById(R.id.user_nickname)).getText().toString());
        // The +5% rise chosen on the wheel is shown as "5.0%", and the 2-day period as "2交易日".
        assertEquals("5.0%", ((TextView) row.findViewById(R.id.user_forecast_range)).getText().toString());
        assertEquals("2交易日", ((TextView) row.findViewById(R.id.user_forecast_cycle)).getText().toString());
    }

    @Test
    public void theFinancialTabEmptiesTheListOfNewsShownBefore() {
        OlderSupport.signIn("13600007775", "secret1");
        openQuote();
        ListView list = (ListView) quote.findViewById(R.id.list_news);
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() > 2)); // the two headers and the stock's news
        // btn_switch4 is the financial tab; the half-second wait lets its switch take effect
        // before the count is read.
        quote.findViewById(R.id.btn_switch4).performClick();
        TestSupport.idle(500);
        assertEquals(2, list.getCount()); // the count the list was last told: no news row stays behind
    }

    @Test
    public void theThirdButtonOffersTheAIStockPurchaseToAUserWithoutTheRight() {
        OlderSupport.signIn("13600007773", "secret1");
        openQuote();
        // btn_choose3 opens the AI-stock offer as a popup, not as a new screen.
        quote.findViewById(R.id.btn_choose3).performClick();
        Button buy = (Button) popup().findViewById(R.id.recommend_buy_power);
        // With no coupon, the offer asks for coins; this user has none, so the purchase fails with
        // a toast.
        assertEquals("玩币支付", buy.getText().toString());
        buy.performClick();
        assertTrue(idleUntil(5000, () -> "您的玩币不足哦".equals(ShadowToast.getTextOfLatestToast())));
        // A failed purchase starts no screen.
        assertNull(shadowOf(quote).getNextStartedActivity());
    }

    @Test
    public void theNewUserPackageTakenFromTheHomeMakesTheGivenCouponTheOffer() {
        // The returned user's id is needed for the coupon grant below.
        UserElement me = OlderSupport.signIn("13600007774", "secret1");
        OlderSupport.startedBefore();
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // The list object held before the home opens, so the sync's arrival can be told by
        // reference; it may be empty both before and after, so its size could not show this.
        List<?> noCoupons = app.getCouponArr();
        AppFrameActivity frame = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        OlderSupport.startServices();
        MainFragmentActivity home = screens.reached(frame, MainFragmentActivity.class);
        // the start's sync: the package (10010), and its coupon list (10020, a new list) has come too
        assertTrue(idleUntil(5000, () -> !app.getActivityArr().isEmpty() && app.getCouponArr() != noCoupons));

        // the new user gives a stock age; the home offers the package, which the user takes (10011)
        TransparentUserChooseActivity age = screens.reached(home, TransparentUserChooseActivity.class);
        // One of the age choices is picked and confirmed, after which the home offers the package.
        age.findViewById(R.id.user_choose_two_layout).performClick();
        age.findViewById(R.id.user_choose_confirm).performClick();
        assertTrue(idleUntil(5000, () -> shadowOf(app).getLatestPopupWindow() != null && popup().findViewById(R.id.new_user_package_sure_txt) != null));
        // The coupon is granted before the package is taken, so the coupon list the app fetches
        // next has one entry.
        StandInServer.grantCoupon(me.userId); // the test's own grant
        popup().findViewById(R.id.new_user_package_sure_txt).performClick();
        screens.reached(home, TransparentNewUserActivity.class);
        assertTrue(idleUntil(5000, () -> app.getCouponArr().size() == 1));
        // Held by reference so the next sync's fresh list can be told apart from this one.
        List<?> taken = app.getCouponArr();
        app.sendSynchBroadcast(); // the next sync no longer offers the package, and sends the coupon list again (10020)
        // Once the package is taken, the sync's package list is empty while a new coupon list
        // object arrives.
        assertTrue(idleUntil(5000, () -> app.getActivityArr().isEmpty() && app.getCouponArr() != taken));

        // the quote's AI-stock offer is the free coupon, and the right is bought with it (the user has no coins)
        openQuote();
        quote.findViewById(R.id.btn_choose3).performClick();
        Button buy = (Button) popup().findViewById(R.id.recommend_buy_power);
        // With one coupon held, the offer's button turns from coin payment to the free pick.
        assertEquals("免费选股", buy.getText().toString());
        buy.performClick();
        assertTrue(idleUntil(5000, () -> "购买成功".equals(ShadowToast.getTextOfLatestToast())));
        // Buying with the coupon removes it from the application's list.
        assertTrue(app.getCouponArr().isEmpty());
    }

    @Test
    public void aQuoteWhoseOrderBookHasWholeNumbersReachesTheScreen() {
        // the 9003 reply the quote screen reads, from a server that writes whole numbers without ".0"
        StockInfoListResponse resp = new StockInfoListResponse();
        // Prices and volumes are bare JSON numbers such as 10 and 1200; parseBody gets the UTF-8
        // bytes and null for its second argument.
        resp.parseBody(("{\"code\":\"0\",\"message\":\"\",\"data\":[{\"itemCode\":\"600519\",\"nominal\":\"10.5\",\"prvClose\":\"10\","
                + "\"buyPrice\":[10,9.99],\"buyVolume\":[1200,800],\"sellPrice\":[11,11.01],\"sellVolume\":[300,500]}]}").getBytes(), null);
        assertTrue(resp.dataMap.containsKey("600519")); // what the screen checks before it shows the tick
        TicketElement tick = resp.dataMap.get("600519");
        // Each whole number reads back exactly, so the delta is 0: 10 becomes 10.0 and 1200
        // becomes 1200.0.
        assertEquals(10.0, tick.buyPrice[0], 0);
        assertEquals(1200.0, tick.buyVolume[0], 0);
        assertEquals(11.0, tick.sellPrice[0], 0);
        // The second sell level's volume, 500, shows that the arrays are read in order and not
        // only at index 0.
        assertEquals(500.0, tick.sellVolume[1], 0);
    }

    @Test
    public void aRankingPageThatFailedOffLineLoadsBackOnLine() {
        // Opened with no sign-in; the list loads its first page on its own.
        QuotationMoreActivity more = screens.open(Robolectric.buildActivity(QuotationMoreActivity.class)); // the risers (5006)
        RefreshListView list = (RefreshListView) more.findViewById(R.id.list_quotation);
        // The RefreshListView wraps its rows in a HeaderViewListAdapter, so the inner adapter is
        // used to count only data rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A first page of 20 rows; anything above 20 afterwards can only come from a later page.
        assertTrue(idleUntil(5000, () -> rows.getCount() == 20));

        // the phone is off line as the user reaches the end; back on line, the end loads the next page
        OlderSupport.reachEndOffLine(more, list);
        OlderSupport.scrollToEnd(list);
        assertTrue(idleUntil(5000, () -> rows.getCount() > 20));
    }

    /**
     * Throws a NullPointerException if no popup has been shown yet; otherwise it returns the
     * content of the popup shown last.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}

/*
 * Exercises the single-stock quote screen under Robolectric, with a server started in setUp and
 * stopped in tearDown. runStart replays the app's first launch so the symbol table exists,
 * quoteIntent builds the intent the screen opens from, and buySellTab opens the B/S tab once 60
 * day bars are in. Static screen state, the selected tab and the indicator pair, is reset before
 * each test because tests change it. The two controller fields let tearDown destroy whichever
 * screens a test built. Tests cover the quote, minute and k-line charts, the watchlist, the
 * fundamentals, the statistics period, the landscape screen and the paid gating of the buy/sell
 * marks.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.chart.data.DailyBar;
import app.chart.data.StockQuote;
import app.indicator.IndicatorConfig;
import app.ui.home.tab.SignedInHome;
import app.database.NewsReadDao;
import app.database.SelfStockDb;
import app.database.StockDao;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.ui.popup.ChooseYearActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stockapp.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RealtimePortraitActivityTest {

    /**
     * Kept as fields so that tearDown can pause, stop and destroy the screen even when an
     * assertion fails partway through.
     */
    private ActivityController<RealtimePortraitActivity> controller;
    /**
     * Set only by the test that opens the landscape screen; tearDown destroys it first, before the
     * portrait screen.
     */
    private ActivityController<RealtimeLandscapeActivity> landscape;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // selectedTab is static and a test moves it to 1, so each test must start from tab 0.
        RealtimePortraitActivity.selectedTab = 0;
        // A fresh array every time, since the indicator pair is static and a test reads
        // pairIndices[1] after clicking an indicator.
        IndicatorConfig.pairIndices = new int[]{1, 2};
    }

    @After
    public void tearDown() {
        if (landscape != null) landscape.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.stopServer();
    }

    /** The program's start, agreed to: it saves the symbol table the quote screens read names from. */
    static void runStart() {
        // a fresh install: the tables an earlier test of this process opened are let go
        StockDao.instance = null;
        SelfStockDb.instance = null;
        NewsReadDao.instance = null;
        // The symbol table's singleton is a static field set through reflection, so the next
        // getInstance opens it again.
        ReflectionHelpers.setStaticField(SqliteStockSymbolObject.class, "instance", null);
        // setup() runs the launcher through create, start and resume, as a real start does.
        AppFrameNewActivity start = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        // Answers the first screen the launcher started with result code 512 and an empty intent,
        // which lets startup go on to save the symbol table.
        shadow.receiveResult(shadow.getNextStartedActivity(), 512, new Intent());
        // The save is asynchronous; an entry for us.AAPL shows it has finished.
        assertTrue(TestSupport.idleUntil(10000, () -> StockDao.getInstance(start).findByCode("us.AAPL") != null));
    }

    /** Opens a stock the way the search and watchlist screens do. */
    static Intent quoteIntent(String symbol, String name) {
        // Only the symbol and the name are filled in; the screen takes the rest from the server.
        StockQuote stock = new StockQuote();
        stock.symbol = symbol;
        stock.stockName = name;
        // The quote rides in the "stock" extra, which the screen reads when it is created.
        return new Intent(RuntimeEnvironment.getApplication(), RealtimePortraitActivity.class).putExtra("stock", stock);
    }

    @Test
    public void showsQuoteMinuteDayAndWeekChartsAndAddsToWatchlist() {
        runStart();
        // signIn returns the user id, which is needed later to check the local watchlist.
        String userId = TestSupport.signIn("13800138081", "secret8");
        controller = Robolectric.buildActivity(RealtimePortraitActivity.class, quoteIntent("sh600519", "贵州茅台")).setup();
        RealtimePortraitActivity screen = controller.get();

        // 9003 quote of the last seed day, then its 9005 minute line (241 minutes and the live point)
        assertTrue(TestSupport.idleUntil(15000, () -> screen.priceText.getText().toString().equals("1446.98")));
        // The day's low comes from the same quote reply as the price.
        assertEquals("1437.85", screen.lowText.getText().toString());
        assertTrue(TestSupport.idleUntil(10000, () -> screen.minuteView.getDataSource() != null));
        assertEquals(242, screen.minuteView.getDataSource().size());

        // 9001 day bars on the k-line tab, then the week bars from its menu
        assertTrue(TestSupport.idleUntil(10000, () -> screen.dailySeries.bars.size() == 60));
        // The first click on the second tab selects the k-line chart and records it in the static
        // selectedTab.
        screen.findViewById(R.id.ticket_stock_new_center_two_layout).performClick();
        assertEquals(1, RealtimePortraitActivity.selectedTab);
        assertEquals(60, screen.klineView.getDataSource().bars.size());
        // Bar 59, the last of 60, closes at the quoted price, so the day bars end on the quote's
        // day.
        assertEquals(1446.98f, screen.klineView.getDataSource().bars.get(59).close, 0.001f);
        // A second click on the selected tab opens its menu, and menu_forward_view switches to
        // week bars.
        screen.findViewById(R.id.ticket_stock_new_center_two_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_forward_view).performClick();
        assertEquals("周K", screen.tabTexts[1].getText().toString());
        // The 60 day bars fall into 12 week bars.
        assertEquals(12, screen.klineView.getDataSource().bars.size());

        // 5001: added to the server's and the local watchlist
        screen.findViewById(R.id.layout_realtime_addself).performClick();
        // The watchlist reply arrives asynchronously; its toast marks completion.
        assertTrue(TestSupport.idleUntil(10000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已加自选", screen.followText.getText().toString());
        // The local watchlist is keyed by user id and symbol, so only the signed-in user has the
        // stock.
        assertTrue(SelfStockDb.getInstance(screen).exists(userId, "sh600519"));

        // 9008 fundamentals on the finance tab: pe at the last close
        screen.findViewById(R.id.ticket_stock_new_bottom_four_layout).performClick();
        assertTrue(TestSupport.idleUntil(10000, () -> screen.peText.getText().toString().equals("21.08")));
        // The industry comes from the same fundamentals reply as the pe.
        assertEquals("白酒", screen.industryText.getText().toString());

        // the statistics period from ChooseYear
        screen.findViewById(R.id.robot_finance_profit_year_layout).performClick();
        // The screen starts the chooser for a result, which Robolectric records instead of
        // running.
        Intent choose = shadowOf(screen).getNextStartedActivity();
        // The chooser is built from that very intent, so it sees the same extras the screen sent.
        ChooseYearActivity popup = Robolectric.buildActivity(ChooseYearActivity.class, choose).setup().get();
        popup.findViewById(R.id.popup_choose_two_layout).performClick();
        // Handing the chooser's code and data back to the screen completes the round trip that
        // onActivityResult expects.
        shadowOf(screen).receiveResult(choose, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // The second option sets 480 statistic days, and the period text changes with it.
        assertEquals(480, screen.statDays);
        assertEquals("最近2年收益", screen.periodText.getText().toString());

        // landscape, opened on the k-line tab with the same stock
        screen.findViewById(R.id.ticket_stock_new_center_five_layout).performClick();
        // The landscape button starts RealtimeLandscapeActivity, captured here rather than
        // launched.
        Intent turn = shadowOf(screen).getNextStartedActivity();
        assertEquals(RealtimeLandscapeActivity.class.getName(), turn.getComponent().getClassName());
        landscape = Robolectric.buildActivity(RealtimeLandscapeActivity.class, turn).setup();
        RealtimeLandscapeActivity wide = landscape.get();
        // The static selectedTab is still 1, so landscape opens on the k-line tab.
        assertEquals(1, wide.currentTab);
        assertTrue(TestSupport.idleUntil(10000, () -> wide.tvNormal.getText().toString().equals("1446.98")));
        // Landscape loads its own quote and day bars, so both are waited for.
        assertTrue(TestSupport.idleUntil(10000, () -> wide.klineView.getDataSource() != null
                && wide.klineView.getDataSource().bars.size() == 60));
    }

    /** The B/S tab: its points and the day's signal show only to AI users, VIP stocks or a seeBS opener. */
    @Test
    public void buySellPointsShowOnlyWhereTheGateAllows() {
        runStart();
        // A plain user with no services.
        TestSupport.signIn("13800138082", "secret8");
        controller = Robolectric.buildActivity(RealtimePortraitActivity.class, quoteIntent("sh600519", "贵州茅台")).setup();
        RealtimePortraitActivity plain = controller.get();
        assertTrue(TestSupport.idleUntil(15000, () -> plain.dailySeries.bars.size() == 60));
        // The third tab is the B/S chart; neuron is set on the k-line view for it.
        plain.findViewById(R.id.ticket_stock_new_center_three_layout).performClick();
        assertTrue(plain.klineView.neuron);
        // Without the gate open, the cover and the signal image show and the day's signal text
        // stays hidden.
        assertEquals(View.VISIBLE, plain.vipLayout.getVisibility());
        assertEquals(View.VISIBLE, plain.signalImg.getVisibility());
        assertEquals(View.GONE, plain.signalText.getVisibility());
        // the sub-chart indicator chosen is computed on the bars shown
        plain.findViewById(R.id.btn_macd).performClick();
        assertEquals(2, IndicatorConfig.pairIndices[1]);
        DailyBar last = plain.klineView.getDataSource().bars.get(59);
        // On the last bar, macdHistogram equals jValue minus macdSignal to within 1e-4.
        assertEquals(last.jValue - last.macdSignal, last.macdHistogram, 1e-4f);
        // The plain screen is destroyed before the field is reused, so tearDown then handles only
        // the second screen.
        controller.pause().stop().destroy();

        // opened from a similar-k-line row, which passes seeBS
        controller = Robolectric.buildActivity(RealtimePortraitActivity.class,
                quoteIntent("sh600519", "贵州茅台").putExtra("seeBS", true)).setup();
        RealtimePortraitActivity allowed = controller.get();
        // The same stock opened with seeBS set to true.
        assertTrue(TestSupport.idleUntil(15000, () -> allowed.dailySeries.bars.size() == 60));
        allowed.findViewById(R.id.ticket_stock_new_center_three_layout).performClick();
        // seeBS opens the gate, so the cover hides and the day's signal text shows.
        assertEquals(View.GONE, allowed.vipLayout.getVisibility());
        assertEquals(View.VISIBLE, allowed.signalText.getVisibility());
        assertEquals("持股", allowed.signalText.getText().toString());
    }

    /** The B/S tab of 贵州茅台 once its day bars are in. */
    private RealtimePortraitActivity buySellTab() {
        // Stored in the field so that tearDown, or the test itself, can destroy the screen.
        controller = Robolectric.buildActivity(RealtimePortraitActivity.class, quoteIntent("sh600519", "贵州茅台")).setup();
        RealtimePortraitActivity screen = controller.get();
        assertTrue(TestSupport.idleUntil(15000, () -> screen.dailySeries.bars.size() == 60));
        screen.findViewById(R.id.ticket_stock_new_center_three_layout).performClick();
        // A short idle lets the tab switch lay out the chart and cover before their bounds are
        // read.
        TestSupport.idle(200);
        return screen;
    }

    /** From the start: an unpaid user's B/S chart lies under an opaque cover with its two offers; a user paid for AI sees the marks. */
    @Test
    public void theMarksAreCoveredUntilTheUserPays() {
        // This test signs in through SignedInHome, with no runStart.
        SignedInHome.signIn("13800138083");
        RealtimePortraitActivity plain = buySellTab();
        View chart = plain.klineView, cover = plain.vipLayout;
        // The cover must share the chart's parent for the order and bounds checks below to hold.
        ViewGroup frame = (ViewGroup) chart.getParent();
        assertTrue(chart.isShown() && plain.klineView.neuron && cover.isShown());
        assertSame(frame, cover.getParent());
        // A higher child index draws later, so the cover sits on top of the chart.
        assertTrue(frame.indexOfChild(cover) > frame.indexOfChild(chart));
        // An opaque background hides the marks beneath completely.
        assertEquals(PixelFormat.OPAQUE, cover.getBackground().getOpacity());
        // Matching left, top, right and bottom mean the cover spans exactly the chart, and a
        // height above zero means it is actually laid out.
        assertEquals(chart.getLeft() + "," + chart.getTop() + "," + chart.getRight() + "," + chart.getBottom(),
                cover.getLeft() + "," + cover.getTop() + "," + cover.getRight() + "," + cover.getBottom());
        assertTrue(chart.getHeight() > 0);
        // The cover offers two buttons: unlock one stock, or become a member.
        assertEquals("单股解锁", ((Button) cover.findViewById(R.id.btn_try)).getText().toString());
        assertEquals("开通会员", ((Button) cover.findViewById(R.id.btn_vip)).getText().toString());
        // The unpaid screen is torn down before the paid user's screen is built.
        controller.pause().stop().destroy();

        // Grants AI on the server to the user the app has signed in.
        StandInServer.grantVip(((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo().userId, "AI");
        // The home screen is opened again with AI before the B/S tab is revisited.
        SignedInHome.home("AI");
        RealtimePortraitActivity paid = buySellTab();
        assertTrue(paid.klineView.isShown() && paid.klineView.neuron);
        // For a paid user the cover is hidden and the chart shows.
        assertFalse(paid.vipLayout.isShown());
        // a mark stands where a bar's signal turns to buy
        assertTrue(paid.klineView.getDataSource().bars.stream().anyMatch(bar -> bar.flag > 0));
    }

    /** A stock of the symbol table beyond the first seeded ones has its quote and charts too. */
    @Test
    public void showsTheQuoteMinuteDayAndWeekChartsOfVanke() {
        // A full first launch, so the symbol table holds sz000002 as well.
        runStart();
        TestSupport.signIn("13800138091", "secret9");
        controller = Robolectric.buildActivity(RealtimePortraitActivity.class, quoteIntent("sz000002", "万科A")).setup();
        RealtimePortraitActivity screen = controller.get();

        assertTrue(TestSupport.idleUntil(15000, () -> screen.priceText.getText().toString().equals("6.75")));
        assertTrue(TestSupport.idleUntil(10000, () -> screen.minuteView.getDataSource() != null));
        // The same 242 points, 241 minutes and the live point, for this stock too.
        assertEquals(242, screen.minuteView.getDataSource().size());
        assertTrue(TestSupport.idleUntil(10000, () -> screen.dailySeries.bars.size() == 60));
        screen.findViewById(R.id.ticket_stock_new_center_two_layout).performClick();
        assertEquals(60, screen.klineView.getDataSource().bars.size());
        // As for the other stock: a second click opens the menu, and forward picks the 12 week
        // bars.
        screen.findViewById(R.id.ticket_stock_new_center_two_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_forward_view).performClick();
        assertEquals(12, screen.klineView.getDataSource().bars.size());
    }
}

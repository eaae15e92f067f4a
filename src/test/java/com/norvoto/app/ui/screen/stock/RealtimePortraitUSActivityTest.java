/*
 * Drives the US quote screen under Robolectric against the server that TestSupport starts. It
 * opens the screen for a US symbol and waits for the quote and 60 daily bars. It switches the
 * k-line to 12 weekly bars through the tab's popup menu, adds the stock to the US watchlist, and
 * turns to the landscape screen with the same intent data. setUp fixes the static indicator pair
 * before any screen is built, and tearDown winds down whichever controllers exist before stopping
 * the server.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.chart.data.StockQuote;
import app.database.SelfStockDb;
import app.indicator.IndicatorConfig;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealtimePortraitUSActivityTest {

    /**
     * Kept as a field so tearDown can pause, stop and destroy the screen; it stays null if the
     * test fails before building it.
     */
    private ActivityController<RealtimePortraitUSActivity> controller;
    private ActivityController<RealtimeLandscapeUSActivity> landscape;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // pairIndices is static, so setting it before each screen is built keeps the chart's
        // indicator choice from depending on earlier tests.
        IndicatorConfig.pairIndices = new int[]{1, 2};
    }

    @After
    public void tearDown() {
        // The landscape screen is torn down first, then the portrait screen that started it, and
        // both while the server is still running.
        if (landscape != null) landscape.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.stopServer();
    }

    @Test
    public void showsUsQuoteAndDayWeekChartsAddsToWatchlistAndTurns() {
        // The app start runs first, and signIn returns the user id that the watchlist queries
        // below are keyed by.
        RealtimePortraitActivityTest.runStart();
        String userId = TestSupport.signIn("13800138083", "secret8");

        StockQuote stock = new StockQuote();
        stock.symbol = "us.AAPL";
        stock.stockName = "Apple";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RealtimePortraitUSActivity.class).putExtra("stock", stock);
        controller = Robolectric.buildActivity(RealtimePortraitUSActivity.class, open).setup();
        RealtimePortraitUSActivity screen = controller.get();
        assertEquals("Apple", screen.titleView.getText().toString());
        // The code view drops the market prefix and its dot from the symbol, so "us.AAPL" is shown
        // without "us.".
        assertEquals("AAPL", screen.stockCodeView.getText().toString());

        // 9003 quote, 9001 day bars, then the week bars from the k-line tab's menu
        assertTrue(TestSupport.idleUntil(15000, () -> screen.latestPriceView.getText().toString().equals("200.550")));
        // The daily bars arrive asynchronously, so the test waits until all 60 have loaded before
        // it checks the chart's own copy.
        assertTrue(TestSupport.idleUntil(10000, () -> screen.dailyHistory.bars.size() == 60));
        assertEquals(60, screen.klineView.getDataSource().bars.size());
        // Two clicks on the k-line tab are needed before the popup read on the next lines exists.
        screen.findViewById(R.id.ticket_stock_center_two_layout).performClick();
        screen.findViewById(R.id.ticket_stock_center_two_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_forward_view).performClick();
        // This is asserted without waiting, so the 12 weekly bars must already be in the chart
        // when the menu click returns.
        assertEquals(12, screen.klineView.getDataSource().bars.size());

        // 5001 into the US watchlist
        screen.findViewById(R.id.top_right_other_layout).performClick();
        assertTrue(TestSupport.idleUntil(10000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(SelfStockDb.getInstance(screen).exists(userId, "us.AAPL"));
        // One US row for this user shows that the single add wrote exactly one entry under the US
        // market.
        assertEquals(1, SelfStockDb.getInstance(screen).queryByUser(userId, "US").size());

        // landscape with the same stock
        screen.findViewById(R.id.ticket_stock_new_center_five_layout).performClick();
        // Robolectric only records the started intent, so the landscape screen is built by hand
        // from that same intent.
        Intent turn = shadowOf(screen).getNextStartedActivity();
        assertEquals(RealtimeLandscapeUSActivity.class.getName(), turn.getComponent().getClassName());
        landscape = Robolectric.buildActivity(RealtimeLandscapeUSActivity.class, turn).setup();
        RealtimeLandscapeUSActivity wide = landscape.get();
        // The data source stays null until the landscape screen's own load finishes, so it is
        // checked before its bars are read.
        assertTrue(TestSupport.idleUntil(15000, () -> wide.klineView.getDataSource() != null
                && wide.klineView.getDataSource().bars.size() == 60));
    }
}

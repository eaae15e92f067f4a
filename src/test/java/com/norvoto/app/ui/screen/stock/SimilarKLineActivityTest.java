/*
 * Starts on a quote screen's daily k-line, chooses a span of days with the seek bar and starts the
 * similar-k-line screen. It checks that the screen's ranking of similar stocks is sorted by
 * falling similarity, each row having loaded its own chart. It then checks that a row opens that
 * stock's quote screen with buy/sell points allowed. setUp fixes static tab and indicator state
 * before the quote screen is built.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import app.chart.data.StockQuote;
import app.indicator.IndicatorConfig;
import app.ui.adapter.SimilarKlineAdapter;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.views.realtime.KlineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimilarKLineActivityTest {

    /**
     * Kept so tearDown can destroy the quote screen; it stays null if the test fails before
     * building it.
     */
    private ActivityController<RealtimePortraitActivity> quote;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // The static tab index is set before the screen is built so it opens on that tab,
        // independent of earlier tests.
        RealtimePortraitActivity.selectedTab = 1;
        IndicatorConfig.pairIndices = new int[]{1, 2};
    }

    @After
    public void tearDown() {
        if (quote != null) quote.pause().stop().destroy();
        TestSupport.stopServer();
    }

    @Test
    public void matchesTheChosenDaysAndOpensASimilarStockWithItsPoints() {
        RealtimePortraitActivityTest.runStart();
        TestSupport.signIn("13800138084", "secret8");
        quote = Robolectric.buildActivity(RealtimePortraitActivity.class,
                RealtimePortraitActivityTest.quoteIntent("sh600519", "贵州茅台")).setup();
        RealtimePortraitActivity screen = quote.get();
        assertTrue(TestSupport.idleUntil(15000, () -> screen.klineView.getDataSource() != null
                && screen.klineView.getDataSource().bars.size() == 60));
        // the last 10 days of the daily k-line, matched
        ((SeekBar) screen.findViewById(R.id.stock_similar_days_seek_bar)).setProgress(5);
        screen.findViewById(R.id.stock_similar_match_txt).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimilarKLineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(10, open.getIntExtra("chooseDays", 0));
        assertEquals("2025-06-27", open.getStringExtra("endDate"));

        SimilarKLineActivity similar = Robolectric.buildActivity(SimilarKLineActivity.class, open).setup().get();
        KlineView chart = similar.findViewById(R.id.kline_view);
        RecyclerView list = similar.findViewById(R.id.similar_stock_list);
        SimilarKlineAdapter rows = (SimilarKlineAdapter) list.getAdapter();
        // 9002 ranks the stocks whose latest 10 closes move most alike; 9001 draws each of them
        assertTrue(TestSupport.idleUntil(15000, () -> rows.getItemCount() > 0 && rows.getItem(rows.getItemCount() - 1).trend.bars.size() == 60));
        assertEquals(60, chart.getDataSource().bars.size());
        StockQuote best = rows.getItem(0);
        assertEquals("sz000001", best.symbol);
        assertEquals("平安银行", best.stockName);
        assertEquals(0.86f, best.similarity, 0.0001f);
        // Each similarity is at most the one before it, so ties are allowed but any rise fails.
        for (int i = 1; i < rows.getItemCount(); i++) assertTrue(rows.getItem(i).similarity <= rows.getItem(i - 1).similarity);

        // a row opens its quote screen with the buy/sell points allowed
        list.measure(0, 0);
        // RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(similar).getNextStartedActivity();
        assertEquals(RealtimePortraitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sz000001", ((StockQuote) next.getSerializableExtra("stock")).symbol);
        // The default here is false, so true must come from an extra the row click set.
        assertTrue(next.getBooleanExtra("seeBS", false));
    }
}

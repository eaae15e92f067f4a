/*
 * Follows two users through releasing a forecast on the same stock, then reads the forecast rank
 * screen's three tabs. The first tab lists the latest forecasts, the second groups them by stock,
 * and the third ranks the users. Its last step taps a forecast row and checks that the details
 * screen gets that forecast. The tabs load one after another, each waited for before it is read.
 */
package com.norvoto.app.ui.screen.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.model.rank.AbilityStats;
import app.model.rank.Forecast;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.popup.StockForecastReleaseActivityTest;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockForecastRankActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void ranksTheLatestForecastsTheirStocksAndTheirUsers() {
        // Runs the app's first launch so the symbol table exists before anyone signs in.
        StockForecastReleaseActivityTest.runStart();
        TestSupport.signIn("13800138171", "secret1");
        // Each user releases one forecast; the second user's, at price 1501, is the newer one.
        StockForecastReleaseActivityTest.release(1500.5f, 1490f);
        TestSupport.signIn("13800138172", "secret1");
        StockForecastReleaseActivityTest.release(1501f, 1490f);

        StockForecastRankActivity rank = Robolectric.buildActivity(StockForecastRankActivity.class).setup().get();
        // One forecast per user gives exactly two rows, newest first.
        assertTrue(TestSupport.idleUntil(8000, () -> rank.rankAdapterOne.getCount() == 2));
        Forecast latest = (Forecast) rank.rankAdapterOne.getItem(0);
        assertEquals(1501f, latest.price, 0.001f);
        assertEquals("贵州茅台", latest.summary);

        // Both forecasts are on one stock, so the second tab has one row whose frequency is "2".
        rank.findViewById(R.id.forecast_rank_two_layout).performClick();
        assertTrue(TestSupport.idleUntil(8000, () -> rank.rankAdapterTwo.getCount() == 1));
        Forecast stock = (Forecast) rank.rankAdapterTwo.getItem(0);
        assertEquals("sh600519", stock.symbol);
        assertEquals("2", stock.frequency);

        // Two users ranked, and each has made one forecast, so the top user's total is 1.
        rank.findViewById(R.id.forecast_rank_three_layout).performClick();
        assertTrue(TestSupport.idleUntil(8000, () -> rank.rankAdapterThree.getCount() == 2));
        assertEquals(1, ((AbilityStats) rank.rankAdapterThree.getItem(0)).total);

        rank.findViewById(R.id.forecast_rank_one_layout).performClick();
        // List position 1 opens adapter item 0, as the last assertion shows, so one row stands
        // ahead of the items.
        shadowOf(rank.rankListOne).performItemClick(1);
        Intent open = shadowOf(rank).getNextStartedActivity();
        assertEquals(ForecastDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The details screen receives the tapped forecast as the serializable extra "forecastEl".
        assertEquals(latest.forecastId, ((Forecast) open.getSerializableExtra("forecastEl")).forecastId);
    }
}

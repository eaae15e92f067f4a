/*
 * Tests the forecast popup against the test server. runStart builds the start screen, hands its
 * first started screen result 512, and waits until the symbol table is stored. open builds the
 * popup from a quote, the way the quote screen does, and release clicks release and then confirm
 * and waits for the popup to close. One test checks that a released forecast shows up in the
 * user's list and opens its details. The other checks that a stock at its daily limit is refused
 * and nothing is posted.
 */
package com.norvoto.app.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.chart.data.StockQuote;
import app.database.StockDao;
import app.model.rank.Forecast;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.UserForecastActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StockForecastReleaseActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The program's start, agreed to, which saves the symbol table the server serves. */
    public static void runStart() {
        // setup runs the start screen's create, start and resume, which opens the screen whose
        // result is faked on the next line.
        AppFrameNewActivity start = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        // Returns result code 512 with an empty intent to the first screen the start opened. The
        // start reacts to this as an agreement, and then goes on to download the symbol table.
        shadow.receiveResult(shadow.getNextStartedActivity(), 512, new Intent());
        // Waits up to ten seconds for "sh600519" to be stored, since the quote used by open
        // carries this symbol.
        assertTrue(TestSupport.idleUntil(10000, () -> StockDao.getInstance(start).findByCode("sh600519") != null));
    }

    /** Opened as the quote screen opens it, with its quote as "ticketEl". */
    public static StockForecastReleaseActivity open(float close, float prevClose) {
        // Only the symbol, name, close and previous close are set; the popup works out the day's
        // change from close and prevClose.
        StockQuote quote = new StockQuote();
        quote.symbol = "sh600519";
        quote.stockName = "贵州茅台";
        quote.close = close;
        quote.prevClose = prevClose;
        return Robolectric.buildActivity(StockForecastReleaseActivity.class,
                new Intent().putExtra("ticketEl", quote)).setup().get();
    }

    /** Releases the forecast the popup starts with and waits for the server's answer. */
    public static void release(float close, float prevClose) {
        StockForecastReleaseActivity popup = open(close, prevClose);
        popup.findViewById(R.id.stock_forecast_release).performClick();
        // The first click only reveals the confirm layout; nothing is posted until the confirm
        // button is clicked.
        assertEquals(View.VISIBLE, popup.sureLayout.getVisibility());
        popup.findViewById(R.id.stock_forecast_sure_ok).performClick();
        // The popup finishes once the server has answered, so waiting for isFinishing waits for
        // the post.
        assertTrue(TestSupport.idleUntil(8000, popup::isFinishing));
        assertEquals("发布预测成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReleasedForecastIsListedInTheUsersForecastsAndOpensItsDetails() {
        // Order matters: the symbol table must exist and the user must be signed in before release
        // posts under that account.
        runStart();
        TestSupport.signIn("13800138151", "secret1");
        release(1500.5f, 1490f);

        UserForecastActivity mine = Robolectric.buildActivity(UserForecastActivity.class).setup().get();
        // Exactly one entry is expected, because this phone number releases only this single
        // forecast.
        assertTrue(TestSupport.idleUntil(8000, () -> mine.adapter.getCount() == 1));
        Forecast forecast = (Forecast) mine.adapter.getItem(0);
        assertEquals("sh600519", forecast.symbol);
        assertEquals("贵州茅台", forecast.summary);
        // The forecast price is the quote's close, 1500.5, not its previous close.
        assertEquals(1500.5f, forecast.price, 0.001f);
        assertEquals("1", forecast.status);

        // Clicking position 1 opens the details of adapter item 0, so the list's positions are one
        // ahead of the adapter's items.
        shadowOf(mine.refreshList).performItemClick(1);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(ForecastDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(forecast.forecastId, ((Forecast) open.getSerializableExtra("forecastEl")).forecastId);
    }

    /** A stock up more than 9.95% on the day cannot be forecast: nothing is posted. */
    @Test
    public void aStockAtItsDailyLimitCannotBeForecast() {
        runStart();
        TestSupport.signIn("13800138152", "secret1");
        // A close of 11.0 against a previous close of 10.0 is a rise of (11 − 10) / 10 = 10%,
        // above 9.95%, so the release click is refused.
        StockForecastReleaseActivity popup = open(11.0f, 10.0f);
        popup.findViewById(R.id.stock_forecast_release).performClick();
        assertEquals("该股已涨停，不能预测上涨", ShadowToast.getTextOfLatestToast());

        UserForecastActivity mine = Robolectric.buildActivity(UserForecastActivity.class).setup().get();
        // A fixed wait is used because the test expects nothing to arrive, and a poll cannot wait
        // for something that never comes.
        TestSupport.idle(1500);
        assertEquals(0, mine.adapter.getCount());
    }
}

/*
 * Opens ForecastDetailsActivity the way other screens open it, with a Forecast holding only its
 * id, and waits for the screen to fill in the rest. Each test first creates a forecast through
 * StockForecastReleaseActivityTest's runStart and release helpers, then reads its id back from
 * UserForecastActivity. One test posts a reply and checks that a second details screen, opened
 * afresh, lists it with the poster's nickname. The other checks that an empty reply is refused
 * without being posted.
 */
package com.norvoto.app.ui.screen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.model.rank.Comment;
import app.model.rank.Forecast;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.popup.StockForecastReleaseActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForecastDetailsActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opened as the lists, notices and pushes open it: a Forecast carrying only its id. */
    private static ForecastDetailsActivity open(String forecastId) {
        Forecast forecast = new Forecast();
        // Only forecastId is set here. The symbol is filled in by the screen, so the wait below
        // confirms the detail load, not the intent data.
        forecast.forecastId = forecastId;
        ForecastDetailsActivity details = Robolectric.buildActivity(ForecastDetailsActivity.class,
                new Intent().putExtra("forecastEl", forecast)).setup().get();
        // Each test releases on the stock whose symbol is awaited here, so this wait serves as the
        // load check for all callers.
        assertTrue(TestSupport.idleUntil(8000, () -> "sh600519".equals(details.forecast.symbol)));
        return details;
    }

    private static String latestForecastId() {
        UserForecastActivity mine = Robolectric.buildActivity(UserForecastActivity.class).setup().get();
        // Exactly one forecast is expected, so the account must hold only the one released in the
        // current test. Item 0 is then that forecast.
        assertTrue(TestSupport.idleUntil(8000, () -> mine.adapter.getCount() == 1));
        return ((Forecast) mine.adapter.getItem(0)).forecastId;
    }

    @Test
    public void showsTheForecastAndListsTheRepliesPostedOnIt() {
        StockForecastReleaseActivityTest.runStart();
        TestSupport.signIn("13800138161", "secret1");
        StockForecastReleaseActivityTest.release(1500.5f, 1490f);
        String forecastId = latestForecastId();

        ForecastDetailsActivity details = open(forecastId);
        assertEquals("贵州茅台/600519", ((TextView) details.findViewById(R.id.forecast_details_stock_info)).getText().toString());
        // The release price 1500.5f shows with two decimals as "1500.50".
        assertEquals("1500.50", ((TextView) details.findViewById(R.id.forecast_details_start_price)).getText().toString());
        assertEquals("+5%", ((TextView) details.findViewById(R.id.forecast_details_target_range)).getText().toString());

        ((EditText) details.findViewById(R.id.forecast_details_reply_content)).setText("目标明确，跟了");
        details.findViewById(R.id.forecast_details_reply).performClick();
        // The count reaching one on the same screen shows the reply list refreshes after a post.
        assertTrue(TestSupport.idleUntil(8000, () -> details.replyAdapter.getCount() == 1));

        // A second screen for the same id must list the reply it loads itself, not a copy kept by
        // the first screen.
        ForecastDetailsActivity again = open(forecastId);
        assertTrue(TestSupport.idleUntil(8000, () -> again.replyAdapter.getCount() == 1));
        Comment reply = (Comment) again.replyAdapter.getItem(0);
        assertEquals("目标明确，跟了", reply.content);
        assertEquals("用户8161", reply.nickName);
    }

    /** An empty reply is refused on the spot and the button stays usable. */
    @Test
    public void anEmptyReplyIsNotPosted() {
        StockForecastReleaseActivityTest.runStart();
        TestSupport.signIn("13800138162", "secret1");
        StockForecastReleaseActivityTest.release(1500.5f, 1490f);
        ForecastDetailsActivity details = open(latestForecastId());
        // No text was entered, so the click meets the empty-content check.
        details.findViewById(R.id.forecast_details_reply).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The button is still clickable after the refusal, so the user can try again.
        assertTrue(details.replyButton.isClickable());
        // Waiting a second lets any request that was sent come back before counting. Zero replies
        // then shows nothing was posted.
        TestSupport.idle(1000);
        assertEquals(0, details.replyAdapter.getCount());
    }
}

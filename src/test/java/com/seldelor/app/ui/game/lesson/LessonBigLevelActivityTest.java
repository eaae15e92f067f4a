/*
 * Covers the lesson flow end to end and three buy-sell and indicator rules of the analysis
 * singleton. setUp signs in, opens the frame screen so its first start seeds the 63 lesson rows,
 * waits for them, and drains the intents that start queued. The flow test walks from big level to
 * small level to the player and plays one trade through GameSupport. It checks the lesson's score,
 * the next lesson's open flag and the account's useTimes, then resumes earlier screens to see them
 * refresh. The other tests feed flatDays series into SAR, KDJ and getBSPoint and check single
 * values.
 */
package com.seldelor.app.ui.game.lesson;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.AppFrameActivity;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.dbase.sqlite.SqliteLessonObject;
import com.seldelor.app.elements.LessonElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.stock.AnalyzeManager;
import com.seldelor.app.stock.SMapRequest;
import com.seldelor.app.stock.StockHisDayData;
import com.seldelor.app.ui.game.player.GameSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Lessons: big level → small level → the lesson game (9004) to its result, stars and the next lesson's unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class LessonBigLevelActivityTest {

    private LazyApplication app;
    private UserElement user;
    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
        // Makes the player's sounds behave as they would on a device instead of failing under the
        // shadow.
        GameSupport.deviceMediaPlayer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        user = OlderSupport.signIn("13400007777", "secret1");
        // the first start seeds the 63 lessons
        screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        // Waits up to five seconds for the seeding before anything reads the lesson table.
        assertTrue(idleUntil(5000, () -> SqliteLessonObject.getInstance(app).selectAll().size() == 63));
        TestSupport.idle(1500);
        // Each call pops one queued intent; the empty loop drains them so later checks see only
        // the test's own starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // where the start went on (the guide)
        }
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    @Test
    public void aWonLessonGivesStarsAndOpensTheNextLesson() throws Exception {
        LessonBigLevelActivity big = screens.open(Robolectric.buildActivity(LessonBigLevelActivity.class));
        assertEquals("x 0", ((TextView) big.findViewById(R.id.user_score)).getText().toString());
        Gallery gallery = (Gallery) big.findViewById(R.id.gallery_view);
        gallery.performItemClick(null, 1, 1); // the second stage is still closed
        assertEquals(null, shadowOf(big).getNextStartedActivity());
        gallery.performItemClick(null, 0, 0);
        LessonSmallLevelActivity small = screens.next(big, LessonSmallLevelActivity.class);
        GridView grid = (GridView) small.findViewById(R.id.grid_level);
        // The second lesson stays locked until the first is won.
        assertFalse(((LessonElement) grid.getAdapter().getItem(1)).open);
        grid.performItemClick(null, 0, 0);
        LessonPlayerActivity player = screens.next(small, LessonPlayerActivity.class);

        // the lesson's chart arrives (9004) with the strategy to learn; Start begins the game
        assertTrue(idleUntil(5000, () -> shadowOf(app).getLatestPopupWindow() != null));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_start).performClick();
        GameSupport.playBestTrade(player);
        // The result popup carries a next button, so waiting for it waits for the game's end.
        assertTrue(idleUntil(20000, () -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_next) != null));

        LessonElement played = SqliteLessonObject.getInstance(app).selectLesson("0", "1");
        assertTrue(played.score > 0);
        assertTrue(SqliteLessonObject.getInstance(app).selectLesson("0", "2").open);
        // The star total lives in the account's useTimes, so after a single lesson it equals that
        // lesson's score.
        assertEquals(played.score, (int) SqliteAccountObject.getInstance(app).getAccount(user.userId).useTimes);

        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_exit).performClick();
        assertTrue(player.isFinishing());
        // built holds screens in open order: 0 is the frame from setUp, 1 the big levels, 2 the
        // small levels; a pause and resume makes each one reload.
        screens.built.get(2).pause().resume(); // back on the small levels
        assertTrue(((LessonElement) grid.getAdapter().getItem(1)).open);
        screens.built.get(1).pause().resume(); // back on the big levels
        assertEquals("x " + played.score, ((TextView) big.findViewById(R.id.user_score)).getText().toString());
    }

    private static StockHisDayData flatDays(int n) {
        StockHisDayData stock = new StockHisDayData();
        stock.tickets = new TicketElement[n];
        for (int i = 0; i < n; i++) {
            TicketElement t = new TicketElement();
            // Every price is 10, so no day has any range or move.
            t.open = t.high = t.low = t.close = 10f;
            stock.tickets[i] = t;
        }
        return stock;
    }

    @Test
    public void suspendedDaysStillGiveSarAndKdj() {
        StockHisDayData stock = flatDays(200);
        AnalyzeManager.getInstance().SAR(stock, 0.02f, 0.2f);
        AnalyzeManager.getInstance().KDJ(stock, 9);
        // With high equal to low, the stochastic window has zero range; K and J of 50 are the
        // expected midpoint for that case.
        assertEquals(50f, stock.Kn[199], 0.001f);
        assertEquals(50f, stock.Jn[199], 0.001f);
    }

    @Test
    public void aPeakOfTheDiSpreadAboveAdx50MarksASellTheNextDay() {
        StockHisDayData stock = flatDays(200);
        stock.PDI = new float[200];
        stock.MDI = new float[200];
        stock.ADX = new float[200];
        for (int i = 0; i < 200; i++) {
            stock.PDI[i] = 30;
            stock.MDI[i] = 10;
            stock.ADX[i] = 60;
        }
        // PDI minus MDI is 20 everywhere except day 170, where it peaks at 30 with ADX at 60; the
        // sell falls on day 171.
        stock.PDI[170] = 40;
        SMapRequest req = new SMapRequest(app);
        req.bigLevel = 4;
        req.smallLevel = 5;
        AnalyzeManager.getInstance().getBSPoint(stock, req);
        assertEquals(-1, stock.tickets[171].BS);
    }

    @Test
    public void aSharpDropOnVolumeSoonAfterAnEarlyBuyDayIsNotTestedUntilSixtyDaysLieBehind() {
        StockHisDayData stock = flatDays(100);
        for (int i = 0; i < 100; i++) {
            // Days 20 and 80 each drop the close from 10 to 9.4, a 6% fall, on 1500 shares against
            // 1000.
            stock.tickets[i].close = i == 20 || i == 80 ? 9.4f : 10f;
            stock.tickets[i].share = i == 20 || i == 80 ? 1500 : 1000;
        }
        SMapRequest req = new SMapRequest(app);
        req.bigLevel = 0;
        req.smallLevel = 4;
        req.bpoint = 10;
        AnalyzeManager.getInstance().getBSPoint(stock, req);
        // Day 20, with fewer than sixty days behind it, is left unmarked; day 80, with the same
        // drop, is a sell, -1.
        assertEquals(0, stock.tickets[20].BS);
        assertEquals(-1, stock.tickets[80].BS);
    }
}

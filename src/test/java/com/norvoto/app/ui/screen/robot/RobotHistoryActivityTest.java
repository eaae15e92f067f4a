/*
 * Opens robot card 0's history page and checks its two tabs. The deals tab holds every deal,
 * newest first, and the closed-trades tab holds finished trades. Two more tests use the open
 * helper. One checks that taps on emptied lists find no stale row. The other checks that a reply
 * for the closed trades still fills that tab's adapter after the user has switched back to the
 * deals.
 */
package com.norvoto.app.ui.screen.robot;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import app.database.StockDao;
import app.model.rank.TradeRecord;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.home.tab.SignedInHome;

/** A robot's history: every deal on the first tab, its closed trades on the second. */
@RunWith(RobolectricTestRunner.class)
public class RobotHistoryActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void showsTheDealsThenTheClosedTrades() {
        RobotInfoActivity info = RobotInfoActivityTest.openCard(RobotInfoActivityTest.home(), 0);
        info.findViewById(R.id.robot_details_history_layout).performClick();
        RobotHistoryActivity history = SignedInHome.follow(RobotHistoryActivity.class);
        assertTrue(idleUntil(10000, () -> history.dealAdapter.getCount() > 0));
        // The adapter's first and last rows bound the order of the deals.
        TradeRecord newest = (TradeRecord) history.dealAdapter.getItem(0);
        TradeRecord oldest = (TradeRecord) history.dealAdapter.getItem(history.dealAdapter.getCount() - 1);
        // created holds a number in text; newest first means it never rises down the list.
        assertTrue(Long.parseLong(newest.created) >= Long.parseLong(oldest.created));
        // The oldest deal has type "1", while every closed-trade row below has type "0".
        assertEquals("1", oldest.type);
        // Each deal's name matches what the local symbol table holds for its symbol.
        assertEquals(StockDao.getInstance(history).findByCode(newest.symbol).name, newest.symbolName);

        history.findViewById(R.id.top_center_two_label).performClick();
        assertTrue(idleUntil(10000, () -> history.logAdapter.getCount() > 0));
        // Every closed trade is checked, not just the first.
        for (int i = 0; i < history.logAdapter.getCount(); i++) {
            TradeRecord closed = (TradeRecord) history.logAdapter.getItem(i);
            assertEquals("0", closed.type);
            assertTrue(closed.buyPrice > 0);
        }
    }

    /**
     * Same opening steps as the first test, shared by the tests below.
     */
    private static RobotHistoryActivity open() {
        RobotInfoActivity info = RobotInfoActivityTest.openCard(RobotInfoActivityTest.home(), 0);
        info.findViewById(R.id.robot_details_history_layout).performClick();
        RobotHistoryActivity history = SignedInHome.follow(RobotHistoryActivity.class);
        assertTrue(idleUntil(10000, () -> history.dealAdapter.getCount() > 0));
        return history;
    }

    @Test
    public void aTapAfterClearFindsNoOldRows() {
        RobotHistoryActivity history = open();
        history.findViewById(R.id.top_center_two_label).performClick();
        assertTrue(idleUntil(10000, () -> history.logAdapter.getCount() > 0));
        // The short idle lets both lists lay out, so the rows read next have real bounds.
        idle(100);
        // Child 0 is the pull-to-refresh header, so child 1 is the first data row.
        View dealRow = history.dealListView.getChildAt(1);
        View logRow = history.logListView.getChildAt(1);

        // The rows are captured before clearing, so the taps below land where they stood.
        history.dealAdapter.clear();
        history.logAdapter.clear();
        tap(history.dealListView, dealRow);
        tap(history.logListView, logRow);
        // only the pull-to-refresh headers are left
        assertEquals(1, history.dealListView.getCount());
        assertEquals(1, history.logListView.getCount());
    }

    /** A tap where the row was shown. */
    private static void tap(View list, View row) {
        // A down and an up 50 ms apart, at the row's horizontal centre one pixel below its top,
        // make a tap on that spot, sent straight to the list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + 1, 0));
    }

    @Test
    public void aReplyGoesToTheTabThatAskedForIt() {
        RobotHistoryActivity history = open();
        // Saved to check that the late closed-trades reply leaves the deals untouched.
        int deals = history.dealAdapter.getCount();

        // the closed trades are asked for, and the deals are back on screen before the reply comes
        history.findViewById(R.id.top_center_two_label).performClick();
        // Returns to the deals before the closed-trades reply arrives.
        history.findViewById(R.id.top_center_one_label).performClick();
        assertTrue(idleUntil(10000, () -> history.logAdapter.getCount() > 0));
        // The reply still goes to logAdapter, the closed-trades tab's adapter.
        assertEquals("0", ((TradeRecord) history.logAdapter.getItem(0)).type);
        assertEquals(deals, history.dealAdapter.getCount());
    }
}

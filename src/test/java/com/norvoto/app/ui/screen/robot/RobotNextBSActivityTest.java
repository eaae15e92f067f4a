/*
 * Opens robot card 2's next-day signals from its info screen, first as a user with the CRXH
 * service and then as a user with only AI. The subscriber sees the signals with no cover and
 * follows the robot, and a freshly opened info screen then shows the follow status. The user
 * without CRXH sees the purchase cover and loses the follow button.
 */
package com.norvoto.app.ui.screen.robot;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.model.rank.TradeOrder;
import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A robot's next-day signals and the subscription to them (the "CRXH" VIP service). */
@RunWith(RobolectricTestRunner.class)
public class RobotNextBSActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static RobotNextBSActivity open(HomeTabFragment tab) {
        // Card 2 is the robot whose signals the tests expect.
        RobotInfoActivity info = RobotInfoActivityTest.openCard(tab, 2);
        info.findViewById(R.id.robot_details_signal_layout).performClick();
        RobotNextBSActivity signals = SignedInHome.follow(RobotNextBSActivity.class);
        // Signals load after the screen opens, so callers always get a filled list.
        assertTrue(idleUntil(10000, () -> signals.signalAdapter.getCount() > 0));
        return signals;
    }

    @Test
    public void subscriberSeesTheSignalsAndSubscribes() {
        HomeTabFragment tab = RobotInfoActivityTest.home("CRXH");
        RobotNextBSActivity signals = open(tab);
        TradeOrder order = (TradeOrder) signals.signalAdapter.getItem(0);
        // The first signal's code field carries the stock name shown, with type 0.
        assertEquals("比亚迪", order.code);
        assertEquals(0, order.type);
        assertEquals(View.GONE, signals.noVipLayout.getVisibility());
        // Before subscribing, the button shows its subscribe text.
        assertEquals("+订阅", signals.followButton.getText().toString());

        signals.followButton.performClick();
        // isFollowing turns true once the subscribe request answers, and the button text changes
        // with it.
        assertTrue(idleUntil(10000, () -> signals.isFollowing));
        assertEquals("已订阅", signals.followButton.getText().toString());
        // The same home tab opens a new info screen, which must now show the follow status.
        RobotInfoActivity again = RobotInfoActivityTest.openCard(tab, 2);
        assertTrue(idleUntil(10000, () -> again.followStatusView.getVisibility() == View.VISIBLE));
    }

    @Test
    public void withoutTheServiceThePageAsksToBuyItAndHidesSubscribing() {
        // AI is a service other than CRXH, so it does not unlock these signals.
        RobotNextBSActivity signals = open(RobotInfoActivityTest.home("AI"));
        assertEquals(View.VISIBLE, signals.noVipLayout.getVisibility());
        // The button is hidden after the cover shows, so it is waited for rather than read at
        // once.
        assertTrue(idleUntil(5000, () -> signals.followButton.getVisibility() == View.GONE));
    }
}

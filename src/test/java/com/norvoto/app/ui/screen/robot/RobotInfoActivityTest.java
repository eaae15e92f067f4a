/*
 * Drives the robot info screen that a home-tab robot card opens. home and openCard are shared
 * helpers for the other robot tests. home signs in a new user and waits for the robot cards;
 * openCard taps one card by index and waits for its holdings. One test checks the first card's
 * name, figures, follow status and introduction popup. The other checks that a robot reached
 * through the industry signals shows no introduction marker and opens no introduction.
 */
package com.norvoto.app.ui.screen.robot;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.popup.RobotIntroduceActivity;
import com.norvoto.app.ui.screen.more.IndustryRobotInfoActivity;
import com.norvoto.app.ui.screen.more.IndustrySignalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A robot card of the home tab opens the robot: its figures, holdings, introduction and pages. */
@RunWith(RobolectricTestRunner.class)
public class RobotInfoActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The home tab of a new user (VIP of the given services), with its robot cards filled. */
    static HomeTabFragment home(String... vipServices) {
        HomeTabFragment tab = SignedInHome.open("13800138000", vipServices).homeFragment;
        // The cards come from the server, so they are waited for before any is tapped.
        assertTrue(idleUntil(10000, () -> tab.robots.size() > 0));
        return tab;
    }

    /** Taps robot card i of the home tab and waits for the robot's holdings. */
    static RobotInfoActivity openCard(HomeTabFragment tab, int i) {
        // Cards are found by a tag equal to the integer i, since findViewWithTag compares with
        // equals.
        tab.getView().findViewById(R.id.home_one_viewpager).findViewWithTag(i).performClick();
        RobotInfoActivity info = SignedInHome.follow(RobotInfoActivity.class);
        assertTrue(idleUntil(10000, () -> info.holdingAdapter.getCount() > 0));
        return info;
    }

    /**
     * Every view it is given must be a TextView, or the cast throws.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void cardShowsTheRobotItsHoldingsAndIntroduction() {
        RobotInfoActivity info = openCard(home(), 0);
        assertEquals("稳健价值机器人", text(info.nameView));
        // The first robot holds exactly two stocks.
        assertEquals(2, info.holdingAdapter.getCount());
        double funds = Double.parseDouble(text(info.coinsView)), market = Double.parseDouble(text(info.marketValueView));
        // Total assets equal cash plus market value; the 0.011 allowance covers each of the three
        // texts being rounded for display.
        assertEquals(funds + market, Double.parseDouble(text(info.assetsValueView)), 0.011);
        // A new user follows no robot, so the follow status stays hidden.
        assertEquals(View.GONE, info.followStatusView.getVisibility());

        // Tapping the icon opens the introduction popup for a system robot.
        info.iconView.performClick();
        RobotIntroduceActivity intro = SignedInHome.follow(RobotIntroduceActivity.class);
        // The introduction shows the robot's stock scope and its starting funds.
        assertEquals("选股范围：系统精选股池", text(intro.findViewById(R.id.robot_details_scope)));
        assertEquals("起始资金：100.00万", text(intro.findViewById(R.id.robot_details_start_quota)));
    }

    @Test
    public void introductionIsOnlyForTheSystemRobotsOfTheChineseMarket() {
        HomeTabFragment tab = home();
        RobotInfoActivity system = openCard(tab, 0);
        // The first home card is a system robot, so its introduction marker shows.
        assertEquals(View.VISIBLE, system.findViewById(R.id.img_remark).getVisibility());

        // The second shortcut opens the industry signals; its grid fills before a cell is tapped.
        tab.getView().findViewById(R.id.home_one_tab_02_layout).performClick();
        IndustrySignalActivity industries = SignedInHome.follow(IndustrySignalActivity.class);
        assertTrue(idleUntil(10000, () -> industries.signalAdapter.getCount() > 0));
        ((GridView) industries.findViewById(R.id.industry_grid_view)).performItemClick(null, 0, 0);
        IndustryRobotInfoActivity industryRobot = SignedInHome.follow(IndustryRobotInfoActivity.class);
        industryRobot.findViewById(R.id.robot_one_content_layout).performClick();
        RobotInfoActivity industry = SignedInHome.follow(RobotInfoActivity.class);
        // A robot reached through an industry hides the introduction marker.
        assertEquals(View.GONE, industry.findViewById(R.id.img_remark).getVisibility());
        industry.iconView.performClick();
        // the launcher's own timer may still open its next screen meanwhile; no introduction opens
        assertNull(SignedInHome.opened(RobotIntroduceActivity.class));
    }
}

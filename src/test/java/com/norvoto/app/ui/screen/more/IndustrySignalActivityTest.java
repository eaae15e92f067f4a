/*
 * Opens the home tab's second shortcut through SignedInHome as one user, with or without VIP
 * services, and follows into the industry grid and then its first robot's screen. openBest checks
 * that the grid is ordered by totalGains, highest first, and waits for the robot's holdings, so
 * every test starts from the robot with the highest gains. Rows are rendered through the adapter's
 * getView so the tests can check price text, the lock and the hint. Each test starts the server,
 * and the VIP test restarts it between its two sign-ins.
 */
package com.norvoto.app.ui.screen.more;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.model.rank.RateProduct;
import app.model.rank.Robot;
import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.screen.stock.RealtimePortraitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The industry robots of the home tab's second shortcut, and one industry's stocks with their signals. */
@RunWith(RobolectricTestRunner.class)
public class IndustrySignalActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * With no arguments, the user has no VIP service. The names passed in are handed to
     * SignedInHome.open as the services to grant.
     */
    private static IndustryRobotInfoActivity openBest(String... vipServices) {
        HomeTabFragment tab = SignedInHome.open("13800138000", vipServices).homeFragment;
        tab.getView().findViewById(R.id.home_one_tab_02_layout).performClick();
        IndustrySignalActivity grid = SignedInHome.follow(IndustrySignalActivity.class);
        assertTrue(idleUntil(10000, () -> grid.signalAdapter.getCount() > 0));
        // Each neighbouring pair is compared, starting at index 1. Equal gains pass, and a single
        // robot passes without any check.
        for (int i = 1; i < grid.signalAdapter.getCount(); i++)
            assertTrue(((Robot) grid.signalAdapter.getItem(i - 1)).totalGains >= ((Robot) grid.signalAdapter.getItem(i)).totalGains);
        ((GridView) grid.findViewById(R.id.industry_grid_view)).performItemClick(null, 0, 0);
        IndustryRobotInfoActivity robot = SignedInHome.follow(IndustryRobotInfoActivity.class);
        assertTrue(idleUntil(10000, () -> robot.holdingAdapter.getCount() > 0));
        return robot;
    }

    /**
     * Builds a row view straight from the adapter with the list as its parent, so rows can be
     * checked without scrolling.
     */
    private static View row(IndustryRobotInfoActivity robot, int i) {
        return robot.holdingAdapter.getView(i, null, (android.view.ViewGroup) robot.findViewById(R.id.industry_hold_stock_list));
    }

    @Test
    public void bestIndustryRobotShowsItsStocksAtTheirPrices() {
        IndustryRobotInfoActivity robot = openBest();
        assertEquals(robot.robotInfo.name + "神经元信号", ((TextView) robot.findViewById(R.id.industry_robot_hint)).getText().toString());
        RateProduct stock = (RateProduct) robot.holdingAdapter.getItem(0);
        assertTrue(stock.unusedCost > 0);
        // The price text is unusedCost with two decimals, so a value of 12.5 must show as "12.50".
        assertEquals(String.format("%.2f", stock.unusedCost), ((TextView) row(robot, 0).findViewById(R.id.item_industry_stock_now_price)).getText().toString());
    }

    /** Tapping the first held stock opens its quote screen. */
    @Test
    public void tappingAHeldStockOpensItsQuote() {
        IndustryRobotInfoActivity robot = openBest();
        ((ListView) robot.findViewById(R.id.industry_hold_stock_list)).performItemClick(null, 0, 0);
        Intent opened = SignedInHome.opened(RealtimePortraitActivity.class);
        assertTrue(opened != null);
        // The quote screen's stock extra must carry the symbol of the first held stock.
        assertEquals(((RateProduct) robot.holdingAdapter.getItem(0)).symbol, ((StockQuote) opened.getSerializableExtra("stock")).symbol);
    }

    @Test
    public void signalsOfTheStocksAreForAiVipsOnly() {
        IndustryRobotInfoActivity free = openBest();
        assertEquals(View.VISIBLE, row(free, 0).findViewById(R.id.item_industry_stock_lock).getVisibility());
        // The server is stopped and started again so that the second open signs in with the AI
        // service granted.
        TestSupport.stopServer();

        TestSupport.startServer();
        IndustryRobotInfoActivity vip = openBest("AI");
        View shown = row(vip, 0);
        // For an AI VIP, the lock is gone and the hint shows a recommendation.
        assertEquals(View.GONE, shown.findViewById(R.id.item_industry_stock_lock).getVisibility());
        assertTrue(((TextView) shown.findViewById(R.id.item_industry_stock_hint)).getText().toString().startsWith("推荐"));
    }
}

/*
 * Opens robot card 1's profit page from its info screen and checks the chart it draws from the
 * robot's daily reports. The index line's label is compared with the robot's reference index. One
 * chart entry is expected per report. The index change and the robot's return are recomputed from
 * the first and last reports and compared with what the screen shows.
 */
package com.norvoto.app.ui.screen.robot;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.rank.FundSummary;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A robot's profit curve against its reference index, from its daily report. */
@RunWith(RobolectricTestRunner.class)
public class RobotFinanceActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void drawsTheRobotsReturnBesideTheIndexChange() {
        // The RobotInfoActivityTest helpers open the home tab and wait for the card's holdings
        // before the profit page is opened.
        RobotInfoActivity info = RobotInfoActivityTest.openCard(RobotInfoActivityTest.home(), 1);
        info.findViewById(R.id.robot_details_profit_layout).performClick();
        RobotFinanceActivity finance = SignedInHome.follow(RobotFinanceActivity.class);
        // reports fills asynchronously; both the text and the chart are derived from it.
        assertTrue(idleUntil(10000, () -> finance.reports.size() > 0));

        assertEquals("沪深300", ((android.widget.TextView) finance.findViewById(R.id.robot_finance_index_name)).getText().toString());
        // One drawdown entry per daily report, so the chart has no gaps.
        assertEquals(finance.reports.size(), finance.drawdownEntries.size());
        FundSummary first = finance.reports.get(0), last = finance.reports.get(finance.reports.size() - 1);
        // the index line starts from the first day's open; the robot's line is its return on its start funds
        float indexChange = (last.close - first.open) / first.open * 100;
        // Only a positive change gets a "+": an open of 4000 and a close of 4100 give "+2.50%", a
        // fall gets the minus sign from %f, and zero shows "0.00%".
        assertEquals(String.format("%s%.2f%%", indexChange > 0 ? "+" : "", indexChange), finance.marketProfitRateText.getText().toString());
        // The last point is the last report's percent return: a totalFund of 1100000 on startFunds
        // of 1000000 gives 10.
        assertEquals((last.totalFund - last.startFunds) / last.startFunds * 100, finance.drawdownEntries.get(finance.reports.size() - 1).getY(), 0.001);
    }
}

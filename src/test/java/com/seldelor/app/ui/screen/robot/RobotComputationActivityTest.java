package com.seldelor.app.ui.screen.robot;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RecommendStockElement;
import com.seldelor.app.elements.RobotHistoryElement;
import com.seldelor.app.elements.RobotInfoElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.ui.screen.stock.RealTicketLandscapeActivity2;
import com.seldelor.app.ui.view.klineblack.KlineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AI picks (5010-5015) open their AI chart (9002) and lead to the robots (9012), a robot's holdings (9015/9014) and its trade history (9013). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class RobotComputationActivityTest {

    /**
     * OlderScreens keeps every screen opened through it so tearDown can close them.
     */
    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    private static ListAdapter items(ListView list) {
        // Lists with headers or footers wrap their items in a HeaderViewListAdapter; unwrapping it
        // keeps counts and item indexes to the data rows only.
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aPickOpensItsAIChartWithTheRobotsAdvice() {
        OlderSupport.signIn("13600005556", "secret1");
        // Opening through screens registers the activity so tearDown closes it.
        RobotComputationActivity computation = screens.open(Robolectric.buildActivity(RobotComputationActivity.class));
        ListView picks = (ListView) computation.findViewById(R.id.list_robot_recommend);
        // The picks load asynchronously, so the test waits for at least one row before reading
        // item 0.
        assertTrue(idleUntil(5000, () -> items(picks).getCount() > 0));
        RecommendStockElement pick = (RecommendStockElement) items(picks).getItem(0);
        picks.performItemClick(null, 0, 0);

        RealTicketLandscapeActivity2 chart = screens.next(computation, RealTicketLandscapeActivity2.class);
        assertEquals(pick.stockName, text(chart, R.id.tv_name));
        // The chart shows the stock code without the first character of the pick's stockCode.
        assertEquals(pick.stockCode.substring(1), text(chart, R.id.tv_code));
        // The advice must be one of the four labels; trim removes any padding around the shown
        // text.
        assertTrue(idleUntil(5000, () -> text(chart, R.id.tv_suggest_status).trim().matches("推荐买入|持币|推荐卖出|持股")));
        KlineView kline = (KlineView) chart.findViewById(R.id.kline_view);
        assertTrue(kline.isShown());
        // The chart's data source holds the daily tickets.
        assertTrue(kline.getDataSource().tickets.length > 0); // the days with their buy/sell signals
        assertTrue(text(chart, R.id.tv_history_profit).endsWith("%"));
    }

    @Test
    public void aLiveTickAboveTheShownHighRaisesTheChartsPriceScale() throws ReflectiveOperationException {
        OlderSupport.signIn("13600005557", "secret1");
        RobotComputationActivity computation = screens.open(Robolectric.buildActivity(RobotComputationActivity.class));
        ListView picks = (ListView) computation.findViewById(R.id.list_robot_recommend);
        assertTrue(idleUntil(5000, () -> items(picks).getCount() > 0));
        picks.performItemClick(null, 0, 0);
        RealTicketLandscapeActivity2 chart = screens.next(computation, RealTicketLandscapeActivity2.class);
        KlineView kline = (KlineView) chart.findViewById(R.id.kline_view);
        // The data source is null until the chart's data arrives, and the tick below needs its
        // last day.
        assertTrue(idleUntil(5000, () -> kline.getDataSource() != null));

        // maxPrice is private and declared on KlineControlView, so it is read by reflection;
        // getFloat on kline works only because kline is an instance of that class.
        java.lang.reflect.Field maxPrice = com.seldelor.app.ui.view.klineblack.KlineControlView.class.getDeclaredField("maxPrice");
        maxPrice.setAccessible(true);
        TicketElement[] days = kline.getDataSource().tickets;
        TicketElement tick = new TicketElement();
        // The tick continues from the last day's close, and its close and high sit one unit above
        // the current maximum, so for example a maxPrice of 12.5 gives a tick high of 13.5.
        tick.open = days[days.length - 1].close;
        tick.close = tick.high = maxPrice.getFloat(kline) + 1;
        tick.low = tick.open;
        tick.share = days[days.length - 1].share;
        kline.setRealtime(tick);
        // A delta of 0 demands an exact match, since the new maximum should be taken straight from
        // the tick's high.
        assertEquals(tick.high, maxPrice.getFloat(kline), 0); // the top price label is the new high
    }

    @Test
    public void thePicksLeadToTheRobotsTheirHoldingsAndTheirTrades() {
        OlderSupport.signIn("13600005555", "secret1");
        RobotComputationActivity computation = Robolectric.buildActivity(RobotComputationActivity.class).setup().get();
        ListView picks = (ListView) computation.findViewById(R.id.list_robot_recommend);
        assertTrue(idleUntil(5000, () -> items(picks).getCount() > 0));
        // the best latest trade first
        RecommendStockElement best = (RecommendStockElement) items(picks).getItem(0);
        // Item 0 must have a stockPresent at least as large as every later pick's, so the list is
        // sorted in descending order.
        for (int i = 1; i < items(picks).getCount(); i++)
            assertTrue(best.stockPresent >= ((RecommendStockElement) items(picks).getItem(i)).stockPresent);

        computation.findViewById(R.id.search_bottom_view).performClick();
        RecommendSearchActivity search = screens.next(computation, RecommendSearchActivity.class);
        // The search screen loads its robots asynchronously; the wait is on the first name and the
        // second is then read directly.
        assertTrue(idleUntil(5000, () -> "稳健价值机器人".equals(text(search, R.id.recommend_robot_01_name))));
        assertEquals("消费成长机器人", text(search, R.id.recommend_robot_02_name));

        search.findViewById(R.id.recommend_robot_01_info).performClick();
        // peek reads the started intent without removing it, so the RobotInfoActivity built next
        // still comes from this same intent.
        Intent opened = shadowOf(search).peekNextStartedActivity();
        RobotInfoElement robot = (RobotInfoElement) opened.getSerializableExtra("robotInfo");
        RobotInfoActivity info = screens.next(search, RobotInfoActivity.class);
        assertTrue(idleUntil(5000, () -> "稳健价值机器人".equals(text(info, R.id.robot_info_name))));
        ListView holdings = (ListView) info.findViewById(R.id.list_robot);
        // The holdings list must end up with as many rows as the robot passed in the intent has
        // holdings.
        assertTrue(idleUntil(5000, () -> items(holdings).getCount() == robot.holdingStock.size()));

        info.findViewById(R.id.top_right_layout).performClick();
        RobotHisActivity history = screens.next(info, RobotHisActivity.class);
        ListView trades = (ListView) history.findViewById(R.id.list_robot);
        // The trade count arrives as a string in the robot info and is parsed here.
        int count = Integer.parseInt(robot.mRobotTradeCount);
        assertTrue(count > 0);
        // The history shows at most 20 trades: a count of 35 expects 20 rows, and a count of 7
        // expects 7.
        assertTrue(idleUntil(5000, () -> items(trades).getCount() == Math.min(count, 20)));
        RobotHistoryElement last = (RobotHistoryElement) items(trades).getItem(0);
        // Each trade is typed "B" or "S".
        assertTrue(last.mHistoryTradeType.equals("B") || last.mHistoryTradeType.equals("S"));
    }
}

/*
 * Opens the full year rank under Robolectric against a server that is started before each test and
 * stopped after it. yearRank reaches the list through the recommend overview's "more" control, for
 * a user with the given VIP services. shownName renders one row through the adapter and reads its
 * name text. The test checks the third and fourth rows as a free user, then restarts the server
 * and checks the fourth row again with the AI service.
 */
package com.norvoto.app.ui.screen.more;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.model.rank.StockQuote;
import app.ui.adapter.RecommendRankAdapter;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The full year rank hides the names after row 3 unless the user has the "AI" VIP service. */
@RunWith(RobolectricTestRunner.class)
public class RecommendListActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Reuses RobotRecommendActivityTest.open to sign in and fill the overview, then follows the
     * activity the click starts. Waiting for more than three rows makes sure that index 3 exists
     * when shownName reads it.
     */
    private static RecommendListActivity yearRank(String... vipServices) {
        RobotRecommendActivity overview = RobotRecommendActivityTest.open(vipServices);
        overview.findViewById(R.id.recommend_rank_more).performClick();
        RecommendListActivity list = SignedInHome.follow(RecommendListActivity.class);
        assertTrue(idleUntil(10000, () -> list.yearRankAdapter.getCount() > 3));
        return list;
    }

    private static String shownName(RecommendListActivity list, int row) {
        RecommendRankAdapter adapter = list.yearRankAdapter;
        // A null convertView makes the adapter build a fresh row, so the text read is exactly what
        // getView binds for that position.
        View view = adapter.getView(row, null, list.recommendList);
        return ((TextView) view.findViewById(R.id.item_recommend_stock_name)).getText().toString();
    }

    @Test
    public void namesAfterTheThirdRowAreForVipsOnly() {
        RecommendListActivity free = yearRank();
        // Index 2 is the third row, the last one a user without services still sees by name.
        assertEquals(((StockQuote) free.yearRankAdapter.getItem(2)).stockName, shownName(free, 2));
        // Index 3 is the fourth row, where a free user gets the fixed placeholder text instead of
        // the stock's name.
        assertEquals("VIP服务", shownName(free, 3));
        // Restarting the server gives the VIP half of the test its own server state; tearDown then
        // stops this second server.
        TestSupport.stopServer();

        TestSupport.startServer();
        RecommendListActivity vip = yearRank("AI");
        assertEquals(((StockQuote) vip.yearRankAdapter.getItem(3)).stockName, shownName(vip, 3));
    }
}

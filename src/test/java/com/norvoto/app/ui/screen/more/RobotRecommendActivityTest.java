/*
 * Opens the home tab's first shortcut, the signal overview, and waits until its buy, near-buy,
 * near-sell and rank previews all hold rows. The static open helper is shared with
 * RecommendListActivityTest, which continues from the overview to the year rank. The test checks
 * the rank preview's order, then follows its "more" control to the full list and matches that
 * list's first row with the preview's best.
 */
package com.norvoto.app.ui.screen.more;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.model.rank.StockQuote;
import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signal overview of the home tab's first shortcut, and its "more" lists. */
@RunWith(RobolectricTestRunner.class)
public class RobotRecommendActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The home tab's first shortcut, with its four previews filled. */
    static RobotRecommendActivity open(String... vipServices) {
        // Signs in a fixed phone number with the given VIP services and takes the home fragment of
        // the resulting home screen.
        HomeTabFragment tab = SignedInHome.open("13800138000", vipServices).homeFragment;
        tab.getView().findViewById(R.id.home_one_tab_01_layout).performClick();
        RobotRecommendActivity overview = SignedInHome.follow(RobotRecommendActivity.class);
        // All four adapters must be non-empty before returning, because callers read the previews
        // right away; if 10000 ms pass first, idleUntil returns false and the assertion fails.
        assertTrue(idleUntil(10000, () -> overview.robotBuyAdapter.getCount() > 0 && overview.nearBuyAdapter.getCount() > 0
                && overview.nearSaleAdapter.getCount() > 0 && overview.rankAdapter.getCount() > 0));
        return overview;
    }

    @Test
    public void previewsTheFourSignalListsAndOpensTheYearRank() {
        RobotRecommendActivity overview = open();
        // The overview previews exactly three rank rows.
        assertEquals(3, overview.rankAdapter.getCount());
        StockQuote best = (StockQuote) overview.rankAdapter.getItem(0);
        // Rows are ordered by annual earnings, highest first, so row 0 is at least row 1.
        assertTrue(best.annualEarnings >= ((StockQuote) overview.rankAdapter.getItem(1)).annualEarnings);
        // Every ranked stock carries a non-empty tag.
        assertTrue(best.tag.length() > 0);

        overview.findViewById(R.id.recommend_rank_more).performClick();
        RecommendListActivity list = SignedInHome.follow(RecommendListActivity.class);
        // The click hands the list a fromIndex of 4.
        assertEquals(4, list.fromIndex);
        assertEquals("年收益", ((TextView) list.findViewById(R.id.recommend_list_three_hint)).getText().toString());
        // The list fills from the server after it opens, so its rows are waited for before they
        // are compared.
        assertTrue(idleUntil(10000, () -> list.yearRankAdapter.getCount() > 3));
        // The full list starts with the same stock as the preview's best, so both come from the
        // same ordering.
        assertEquals(best.symbol, ((StockQuote) list.yearRankAdapter.getItem(0)).symbol);
    }
}

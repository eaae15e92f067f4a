/*
 * Robolectric tests of the information tab's second page, which shows news about the signed-in
 * user's watchlist stocks, run against a local test server. Each test opens a fresh tab through
 * InformationListFragmentTest.openTab, clicks the centre header to switch to that page, and then
 * reads or drives the page's adapter.
 */
package app.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chart.data.StockQuote;
import app.database.SelfStockDb;
import app.model.rank.NewsItem;
import app.net.request.Request;
import app.ui.home.tab.InformationTabFragment;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InformationFavoriteFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Clicking the centre layout selects the page; the 300 ms idle lets the switch settle before
     * the page is read.
     */
    private static InformationFavoriteFragment openWatchlistNews() {
        InformationTabFragment tab = InformationListFragmentTest.openTab();
        tab.getView().findViewById(R.id.information_center_layout).performClick();
        TestSupport.idle(300);
        // pages is indexed from 0, so index 1 is the watchlist news page.
        return (InformationFavoriteFragment) tab.pages.get(1);
    }

    /** The second page lists only the news of the user's watchlist stocks; with an empty watchlist it asks for none. */
    @Test
    public void listsTheNewsOfTheWatchlistStocks() {
        String userId = TestSupport.signIn("13800138131", "secret1");
        InformationFavoriteFragment empty = openWatchlistNews();
        TestSupport.idle(1000);
        // With an empty watchlist the page must stay empty even after a second of idling.
        assertEquals(0, empty.adapter.getCount());

        StockQuote moutai = new StockQuote();
        moutai.symbol = "sh600519";
        moutai.stockName = "贵州茅台";
        StockQuote bank = new StockQuote();
        bank.symbol = "sh600036";
        bank.stockName = "招商银行";
        // The stocks are added only to the local watchlist table. A newly opened page reads them
        // and asks for their news.
        SelfStockDb.getInstance(RuntimeEnvironment.getApplication()).insert(userId, moutai, "CN");
        SelfStockDb.getInstance(RuntimeEnvironment.getApplication()).insert(userId, bank, "CN");

        InformationFavoriteFragment watchlist = openWatchlistNews();
        assertTrue(TestSupport.idleUntil(8000, () -> watchlist.adapter.getCount() > 0));
        assertEquals(2, watchlist.adapter.getCount());
        // For these two symbols, the server returns the news items n003 and n004 in that order.
        assertEquals("n003", ((NewsItem) watchlist.adapter.getItem(0)).newsId);
        assertEquals("n004", ((NewsItem) watchlist.adapter.getItem(1)).newsId);
    }

    /** A failed news request (here the network's error) for a pending refresh or page ends it. */
    @Test
    public void aFailedRequestEndsThePendingRequest() {
        TestSupport.signIn("13800138132", "secret1");
        InformationFavoriteFragment watchlist = openWatchlistNews();
        // expanded is set by hand to act as a pending refresh or page, which onError must then
        // clear.
        watchlist.adapter.expanded = true;
        Request request = new Request();
        request.requestId = 9007;
        watchlist.onError(2002, request);
        // The short idle lets any posted UI update run before the check.
        TestSupport.idle(100);
        assertFalse(watchlist.adapter.expanded);
    }
}

/*
 * Robolectric tests of the watchlist on the home screen's second tab, run against a local test
 * server. Stocks are added on the server through RemoteApi before the home screen is built, and
 * the tab is then clicked open. The first test waits for the periodic quote refresh and reads rows
 * built with the adapter's getView. It then deletes a stock and shows that a second home, built
 * after the first is destroyed, still lacks it. The other test checks that tapping the list's
 * header row starts no screen.
 */
package app.ui.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.RemoteApi;
import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.home.HomeContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SelfStockFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Adds a stock to the session's watchlist on the server (5001), as the search screen does. */
    private static void addOnServer(String symbol) {
        // The code starts at -1, so the wait ends only on a reply with code 0; an error or a
        // missing reply fails the test after 5 s.
        AtomicInteger code = new AtomicInteger(-1);
        RemoteApi.getInstance().addUserStock(symbol, "CN", false, new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request request) { }
            public void onProgress(Request request, int progress) { }
            public void onComplete(Request request) { }
            public void onError(int resultCode, Request request) { }
            public void onResult(Response response, Request request) { code.set(response.getCode()); }
        });
        assertTrue(TestSupport.idleUntil(5000, () -> code.get() == 0));
    }

    /** The home screen's second tab, which holds the watchlist. */
    private static SelfStockFragment openWatchlist(HomeContainerActivity home) {
        // tabLayouts[1] is the second tab, and the watchlist fragment is reached through
        // simulationFragment.
        home.tabLayouts[1].performClick();
        TestSupport.idle(500);
        return home.simulationFragment.watchlistTab;
    }

    /**
     * A row is found by its symbol, not its index, because the order of the stocks is not
     * asserted; the method returns null when the symbol is absent.
     */
    private static View row(SelfStockFragment watchlist, String symbol) {
        ListView list = watchlist.getView().findViewById(R.id.user_stock_list);
        for (int i = 0; i < watchlist.adapter.getCount(); i++)
            if (watchlist.adapter.items.get(i).symbol.equals(symbol)) return watchlist.adapter.getView(i, null, list);
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWatchlistWithPricesRemovesAStockAndItStaysGoneAfterARestart() {
        SignedInHome.signIn("13800138072");
        addOnServer("sh600519");
        addOnServer("sh601318");

        ActivityController<HomeContainerActivity> first = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        SelfStockFragment watchlist = openWatchlist(first.get());
        // quotes (9003) come with the tab's next refresh, every 5 s
        assertTrue(TestSupport.idleUntil(12000, () -> watchlist.adapter.getCount() == 2 && watchlist.adapter.items.get(1).close > 0));
        assertEquals("3374.92", watchlist.todayIndexValueViews[0].getText().toString());
        View moutai = row(watchlist, "sh600519");
        assertEquals("贵州茅台", text(moutai, R.id.item_stock_name));
        assertEquals("1446.98", text(moutai, R.id.item_stock_price));
        assertEquals("+0.15%", text(moutai, R.id.item_stock_range));
        // unpaid: no signal column, no robot of one's own
        assertEquals("VIP展示", text(moutai, R.id.item_state_date));
        assertEquals(View.VISIBLE, watchlist.robotBuyView.getVisibility());

        // The delete button in the row's expanded part removes the stock, and the count dropping
        // to 1 confirms it.
        moutai.findViewById(R.id.item_self_stock_expand_delete).performClick();
        assertTrue(TestSupport.idleUntil(5000, () -> watchlist.adapter.getCount() == 1));
        // The first activity is fully destroyed before the second is built, which acts as a
        // restart.
        first.pause().stop().destroy();

        ActivityController<HomeContainerActivity> second = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        SelfStockFragment again = openWatchlist(second.get());
        TestSupport.idle(2000);
        // Only the remaining stock may reload, so the deletion reached wherever the list is loaded
        // from.
        assertEquals(1, again.adapter.getCount());
        assertEquals("sh601318", again.adapter.items.get(0).symbol);
        second.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheWatchlistsHeaderRowOpensNothing() {
        SignedInHome.signIn("13800138072");
        ActivityController<HomeContainerActivity> home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        SelfStockFragment watchlist = openWatchlist(home.get());
        while (shadowOf(home.get()).getNextStartedActivity() != null) { } // what the home opened itself
        ListView list = watchlist.getView().findViewById(R.id.user_stock_list);
        // Position 0 is the header row; its view and id are passed as a real tap would pass them.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Only what the tap itself started could be queued now, and nothing may be.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop().destroy();
    }
}

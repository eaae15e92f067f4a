package com.seldelor.app.ui.home;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static com.seldelor.app.ui.home.TabOneFragmentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteSelfStockObject;
import com.seldelor.app.dbase.sqlite.SqliteStockSymbolObject;
import com.seldelor.app.elements.SymbolElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.StockListResponse;
import com.seldelor.app.ui.screen.stock.QuotationMoreActivity;
import com.seldelor.app.ui.screen.stock.RealTicketActivity;
import com.seldelor.app.ui.screen.user.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watchlist tab: a stock found by search is added from its quote (5001) and listed with its price (9003); the movers (5005, 5006). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class TabTwoFragmentTest {

    private LazyApplication app;
    /**
     * Only the first test opens screens through this instance; the second builds the home screen
     * directly and uses TabOneFragmentTest.next, so tearDown closes only what this instance
     * opened.
     */
    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        // the symbol table the first start seeds from assets/symbol.txt
        SymbolElement moutai = new SymbolElement();
        // The code carries a letter before the number; the same string is what the later checks
        // look for in the local watchlist table and in the server's list.
        moutai.code = "B600519";
        moutai.name = "贵州茅台";
        moutai.letter = "GZMT";
        moutai.city = "sh";
        moutai.market = "0";
        SqliteStockSymbolObject.getInstance(app).insert(moutai);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    /**
     * Clicks the second tab and idles 300 ms so the fragment is attached and its view built;
     * findFirst().get() throws NoSuchElementException if no TabTwoFragment is attached by then.
     */
    private static TabTwoFragment watchlist(MainFragmentActivity home) {
        home.findViewById(R.id.layout_tab_2).performClick();
        TestSupport.idle(300);
        return (TabTwoFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabTwoFragment).findFirst().get();
    }

    /**
     * Throws if the id is missing from the row (NullPointerException) or is not a TextView
     * (ClassCastException).
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    @Test
    public void aStockFoundBySearchIsAddedFromItsQuoteAndListedWithItsPrice() {
        OlderSupport.signIn("13600002222", "secret1");
        // The controller is kept so the test can pause and resume this same home activity later,
        // standing in for coming back from the quote screen.
        ActivityController<MainFragmentActivity> started = Robolectric.buildActivity(MainFragmentActivity.class);
        MainFragmentActivity home = screens.open(started);
        View tab = watchlist(home).getView();
        tab.findViewById(R.id.add_layout).performClick();
        SearchActivity search = screens.reached(home, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_key)).setText("茅台");
        ExpandableListView matches = (ExpandableListView) search.findViewById(R.id.list_expand_match);
        // With a null view the list goes by flat position: position 0 is the group header and 1 is
        // the first child under it.
        matches.performItemClick(null, 1, 0); // the stocks group's first row

        RealTicketActivity quote = screens.next(search, RealTicketActivity.class);
        assertTrue(idleUntil(5000, () -> ((TextView) quote.findViewById(R.id.tv_normal)).getText().length() > 0));
        // The price is captured as displayed, so the watchlist row can later be matched against it
        // without knowing the server's data.
        String price = ((TextView) quote.findViewById(R.id.tv_normal)).getText().toString();
        quote.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(SqliteSelfStockObject.getInstance(app).confirmExist(app.getUserElement().userId, "B600519"));
        // kept on the server too (5000), so another device lists it
        StockListResponse kept = (StockListResponse) OlderSupport.send(l -> ConnectionManager.getInstance().requestStockList(false, l));
        // get(0) assumes the list is not empty; this user signed in fresh, so the only entry
        // should be the stock just added.
        TicketElement only = kept.stockArr.get(0);
        assertEquals("B600519", only.code);

        started.pause().resume(); // back on the watchlist
        ListView list = (ListView) tab.findViewById(R.id.list_stock);
        // Exactly one row, so the stock is listed once and not twice.
        assertTrue(idleUntil(6000, () -> list.getAdapter().getCount() == 1));
        // Waits separately for the price, since the name can appear before the price request has
        // answered.
        assertTrue(idleUntil(6000, () -> price.equals(text(list.getAdapter().getView(0, null, list), R.id.item_self_stock_price))));
        assertEquals("贵州茅台", text(list.getAdapter().getView(0, null, list), R.id.item_self_stock_name));
    }

    @Test
    public void theMoversPageListsTheDaysRisersAndTheFullRanking() {
        OlderSupport.signIn("13600002223", "secret1");
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        View tab = watchlist(home).getView();
        tab.findViewById(R.id.btn_app_quotation).performClick();

        ListView risers = (ListView) tab.findViewById(R.id.item_quotation_increase_list);
        // Up to 12 s, the longest wait in this file, for the risers list to fill.
        assertTrue(idleUntil(12000, () -> risers.getAdapter().getCount() > 0));
        // The top riser's row is built now, while the tab still shows it, so it can be compared
        // once the ranking screen is open.
        View top = risers.getAdapter().getView(0, null, risers);

        tab.findViewById(R.id.item_quotation_increase_view).performClick();
        // The ranking screen is taken from home because the fragment starts it through its
        // activity.
        QuotationMoreActivity more = next(home, QuotationMoreActivity.class);
        ListView ranking = (ListView) more.findViewById(R.id.list_quotation);
        assertTrue(idleUntil(5000, () -> ranking.getAdapter().getCount() > 1));
        // row 0 is the pull-to-refresh header; the ranking starts with the day's top riser
        View first = ranking.getAdapter().getView(1, null, ranking);
        // Name and range are compared instead of fixed values, which ties the two lists together
        // whatever the server returns.
        assertEquals(text(top, R.id.item_self_stock_name), text(first, R.id.item_self_stock_name));
        assertEquals(text(top, R.id.item_self_stock_range), text(first, R.id.item_self_stock_range));
    }
}

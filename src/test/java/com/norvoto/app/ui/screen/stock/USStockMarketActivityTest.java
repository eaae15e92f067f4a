/*
 * Drives USStockMarketActivity under Robolectric, with TestSupport.startServer before each test
 * and stopServer after it. The first test waits until the first fragment's four rank adapters and
 * its pager adapter hold data. It checks that the top quote carries a "us." symbol and renders its
 * name and bare code, then opens RecommendUSListActivity as the first list's "more" would and
 * expects the same quote on top. The second test adds NVDA to the signed-in account's watchlist,
 * opens the watchlist tab, and checks the rendered price and the three index values.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.RemoteApi;
import app.model.rank.StockQuote;
import app.ui.home.signal.us.USHomeFragment;
import app.ui.home.signal.us.UsWatchlistFragment;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.screen.more.RecommendUSListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class USStockMarketActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void showsTheUsSignalRanksAndTheFullRankList() {
        TestSupport.signIn("13800138073", "secret1");
        ActivityController<USStockMarketActivity> screen = Robolectric.buildActivity(USStockMarketActivity.class).setup();
        USStockMarketActivity market = screen.get();
        // The first entry of fragments is cast to USHomeFragment, and the waits below read its
        // adapters directly rather than the views.
        USHomeFragment home = (USHomeFragment) market.fragments.get(0);
        // idleUntil reports whether the condition held within the time. All five adapters must be
        // filled before getItem(0) or getView(0) is used below, since those would fail on an empty
        // adapter.
        assertTrue(TestSupport.idleUntil(5000, () -> home.firstListAdapter.getCount() > 0 && home.secondListAdapter.getCount() > 0
                && home.thirdListAdapter.getCount() > 0 && home.fourthListAdapter.getCount() > 0 && home.pagerAdapter.getCount() > 0));
        // Exactly one pager page is expected, not merely a non-empty pager.
        assertEquals(1, home.pagerAdapter.getCount());
        StockQuote best = (StockQuote) home.firstListAdapter.getItem(0);
        assertTrue(best.symbol.startsWith("us."));
        View row = home.firstListAdapter.getView(0, null, null);
        assertEquals(best.stockName, ((TextView) row.findViewById(R.id.item_home_one_stock_name)).getText().toString());
        // substring(3) drops the three-character "us." prefix checked above, so a symbol "us.X"
        // must show as "X" in the code column.
        assertEquals(best.symbol.substring(3), ((TextView) row.findViewById(R.id.item_home_one_stock_code)).getText().toString());

        // what the first list's "more" opens
        Intent more = new Intent(market, RecommendUSListActivity.class).putExtra("fromIndex", 0);
        RecommendUSListActivity list = Robolectric.buildActivity(RecommendUSListActivity.class, more).setup().get();
        assertTrue(TestSupport.idleUntil(5000, () -> list.optimalProfitAdapter.getCount() > 0));
        assertEquals("神经元信号最优收益排行", ((TextView) list.findViewById(app.res.ViewIds.top_center_label)).getText().toString());
        // The full list must start with the same symbol as the home list's top entry, which ties
        // the two screens to one ranking.
        assertEquals(best.symbol, ((StockQuote) list.optimalProfitAdapter.getItem(0)).symbol);
        // Runs the remaining lifecycle callbacks before tearDown stops the server.
        screen.pause().stop().destroy();
    }

    @Test
    public void showsAWatchlistedNvdaWithItsPriceAndTheUsIndexStrip() {
        TestSupport.signIn("13800138074", "secret1");
        // The add must return code 0 before the screen opens, so the watchlist the screen requests
        // already holds the stock.
        assertEquals(0, SignedInHome.send(l -> RemoteApi.getInstance().addUserStock("us.NVDA", "US", false, l)).getCode());

        ActivityController<USStockMarketActivity> screen = Robolectric.buildActivity(USStockMarketActivity.class).setup();
        USStockMarketActivity market = screen.get();
        // Clicking this control brings up the watchlist fragment held in listFragment.
        market.findViewById(R.id.self_us_right_layout).performClick();
        UsWatchlistFragment list = market.listFragment;
        // the 5000 list, then the quotes (9003) of the index strip and the list, every 5 s
        assertTrue(TestSupport.idleUntil(15000, () -> list.readAdapterStocks().size() == 1 && list.readAdapterStocks().get(0).close > 0));
        View row = ((ListView) market.findViewById(R.id.user_stock_list)).getAdapter().getView(0, null, null);
        assertEquals("NVDA", ((TextView) row.findViewById(R.id.item_stock_code)).getText().toString());
        // Prices render with three decimals, for example 157.75 as "157.750".
        assertEquals("157.750", ((TextView) row.findViewById(R.id.item_stock_price)).getText().toString());
        assertEquals("43819.270", ((TextView) market.findViewById(R.id.composite_index_us_01_value)).getText().toString());
        assertEquals("20273.461", // the app keeps prices as floats
                ((TextView) market.findViewById(R.id.composite_index_us_02_value)).getText().toString());
        assertEquals("6173.070", ((TextView) market.findViewById(R.id.composite_index_us_03_value)).getText().toString());
        screen.pause().stop().destroy();
    }
}

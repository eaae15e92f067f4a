/*
 * Checks the simulated-trading ranks opened by the home tab's sixth shortcut. Each test first
 * places a buy through RemoteApi, so the new account and its holding have something to rank. One
 * test reads the profit rank and the holdings rank. The other switches tabs quickly to check that
 * a late reply fills the adapter of the page that asked for it, not the page on screen.
 */
package com.norvoto.app.ui.screen.more;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.RemoteApi;
import app.model.rank.Account;
import app.model.rank.StockQuote2;
import app.net.response.Response;
import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The simulated-trading ranks of the home tab's sixth shortcut: today's profit, the best holdings. */
@RunWith(RobolectricTestRunner.class)
public class SimulationRankActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void ranksTheAccountsAndTheirHoldings() {
        // A fresh user, so the account's funds can be traced from their starting value.
        HomeTabFragment tab = SignedInHome.open("13800138000").homeFragment;
        // Buys 100 shares of sh601318 at 48.50; SignedInHome.send hands over the listener and
        // returns the Response it receives.
        Response bought = SignedInHome.send(l -> RemoteApi.getInstance().submitSimulatedAction(48.50f, 100, "sh601318", false, l));
        // Code 0 is success; on failure the server's message becomes the assertion's text.
        assertEquals(bought.getMessage(), 0, bought.getCode());

        tab.getView().findViewById(R.id.home_one_tab_06_layout).performClick();
        SimulationRankActivity ranks = SignedInHome.follow(SimulationRankActivity.class);
        // The first page's rank arrives asynchronously into adapterThree.
        assertTrue(idleUntil(10000, () -> ranks.adapterThree.getCount() > 0));
        Account mine = (Account) ranks.adapterThree.getItem(0);
        // The only account that has traded is the one just signed in, so it ranks first.
        assertEquals("13800138000", mine.userinfo.name);
        // 100 shares × 48.50 = 4850 is spent, so 100000 − 4850 = 95150 is left, to within 0.01.
        assertEquals(100000 - 4850, mine.funds, 0.01);

        // tabLayouts[1] opens the holdings rank, which fills adapterOne.
        ranks.tabLayouts[1].performClick();
        assertTrue(idleUntil(10000, () -> ranks.adapterOne.getCount() > 0));
        StockQuote2 holding = (StockQuote2) ranks.adapterOne.getItem(0);
        assertEquals("sh601318", holding.symbol);
        // The holding keeps the buy price, 48.50.
        assertEquals(48.50f, holding.price, 0.001);
        assertEquals("中国平安", holding.label);
    }

    @Test
    public void aRankReplyGoesToThePageThatAskedForIt() {
        HomeTabFragment tab = SignedInHome.open("13800138000").homeFragment;
        SignedInHome.send(l -> RemoteApi.getInstance().submitSimulatedAction(48.50f, 100, "sh601318", false, l));
        tab.getView().findViewById(R.id.home_one_tab_06_layout).performClick();
        SimulationRankActivity ranks = SignedInHome.follow(SimulationRankActivity.class);
        // The buy and the first page must be in place before the quick tab switch below.
        assertTrue(idleUntil(10000, () -> ranks.adapterThree.getCount() > 0));

        // the total-assets rank is asked for, and the first page is back on screen before the reply comes
        ranks.tabLayouts[2].performClick();
        // This click comes back to the first page before the reply for tabLayouts[2] arrives.
        ranks.tabLayouts[0].performClick();
        // The reply still lands in adapterTwo, the adapter of the page that asked for it.
        assertTrue(idleUntil(10000, () -> ranks.adapterTwo.getCount() > 0));
        assertFalse(ranks.adapterTwo.flagUnused);
    }
}

/*
 * Checks the rules that the game and the lessons share, on their own and without a server.
 * VirtualAccount buys only whole lots of 100 it can pay for, marks the position to market, and
 * books a sale as a completed round trip. The lesson account counts an open position at its market
 * value. A later test checks when a sharp drop on high volume is marked as a sell point. The last
 * tests check that star ratings rise by small steps up to five, and how a lesson's gain maps to
 * its star score.
 */
package com.norvoto.app.ui.screen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.database.AccountDatabase;
import app.indicator.IndicatorConfig;
import app.indicator.MarketStateClassifier;
import app.model.rank.Profile;
import app.trade.account.Portfolio;
import app.trade.account.VirtualAccount;
import com.norvoto.app.account.LessonTraderAccount;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.stock.AnalyzeManager;
import com.norvoto.app.stock.StockRequest;
import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;
import com.norvoto.app.ui.screen.TradingScreens;

/** The rules the game and the lessons rest on: the trading account, the stars, a lesson's score. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Before
    public void setUp() {
        // The DAOs are cleared so the star test's profiles go into a database bound to this test's
        // application.
        TradingScreens.freshDatabases();
    }

    /**
     * Sets both close and dValue to the same price, so it makes no difference which one the
     * account reads.
     */
    private static DailyBar bar(float close) {
        DailyBar b = new DailyBar();
        b.close = close;
        b.dValue = close;
        return b;
    }

    @Test
    public void theAccountBuysTheWholeLotsItCanPayForAndBooksTheSale() {
        Portfolio account = new VirtualAccount(RuntimeEnvironment.getApplication());
        account.reset();
        // At 1001 a share, a single 100-share lot costs 100100, more than the 100000 balance, so
        // the buy fails and no shares are held.
        assertFalse(account.buy(bar(1001f), 149));
        assertEquals(0, account.getShares(), 0);

        // At 12.3 a share, 100000 / 12.3 ≈ 8130, which rounds down to 81 lots, or 8100 shares.
        // That costs 99630 and leaves 370 in cash.
        assertTrue(account.buy(bar(12.3f), 150));
        assertEquals(8100, account.getShares(), 0);
        assertEquals(100000 - 8100 * 12.3, account.getBalance(), 0.01);
        // Marking to 13 gives an open profit of 8100 × 0.7 = 5670.
        account.refresh(bar(13f));
        assertEquals(8100 * (13 - 12.3), account.getProfit(), 0.01);

        // The sale at 13 closes the position and counts one completed lot: a net change of 5670,
        // or a 5.67% return on 100000.
        assertTrue(account.sell(bar(13f), 160));
        assertFalse(account.isOpened());
        assertEquals(1, account.getLotCount());
        assertEquals(8100 * (13 - 12.3), account.getNetChange(), 0.01);
        assertEquals(8100 * (13 - 12.3) / 100000, account.getReturnRate(), 0.0001);
    }

    @Test
    public void aBuyOfTheWholeBalanceIsPaidForAndTheSaleBooksOnlyTheGain() {
        Portfolio account = new VirtualAccount(RuntimeEnvironment.getApplication());
        account.reset();
        // At exactly 10 a share, 10000 shares use the whole balance and leave 0.
        assertTrue(account.buy(bar(10f), 150));
        assertEquals(10000, account.getShares(), 0);
        assertEquals(0, account.getBalance(), 0.01);

        // Selling at 11 brings in 110000, but the net change counts only the 10000 gain, not the
        // proceeds.
        assertTrue(account.sell(bar(11f), 160));
        assertEquals(110000, account.getBalance(), 0.01);
        assertEquals(10000, account.getNetChange(), 0.01);
    }

    private static TicketElement ticket(float close) {
        TicketElement t = new TicketElement();
        t.close = close;
        return t;
    }

    @Test
    public void theLessonAccountCountsAnOpenPositionAtItsMarketValueInTheProfit() {
        LessonTraderAccount account = new LessonTraderAccount(RuntimeEnvironment.getApplication());
        account.reset();
        assertTrue(account.onBuyAction(ticket(10f), 150));
        account.onUpdateAction(ticket(11f));
        // 10000 shares rising from 10 to 11 add 10000 to the total value, a rise of 10000 / 100000
        // = 0.1.
        assertEquals(10000 * (11 - 10), account.getTotalValue(), 0.01);
        assertEquals(0.1, account.getTotalRise(), 0.0001);
    }

    @Test
    public void aSharpDropOnVolumeSoonAfterAnEarlyBuyBarIsNotTestedUntilSixtyBarsLieBehind() {
        StockHisObject stock = new StockHisObject();
        for (int i = 0; i < 100; i++) {
            // All bars close at 10 on a volume of 1000, except bars 20 and 80, which drop 6% to
            // 9.4 on a volume of 1500.
            stock.tickets.add(ticket(i == 20 || i == 80 ? 9.4f : 10f));
            stock.tickets.get(i).volume = i == 20 || i == 80 ? 1500 : 1000;
        }
        StockRequest req = new StockRequest(RuntimeEnvironment.getApplication());
        req.bigLevel = 0;
        req.smallLevel = 4;
        req.bpoint = 10;
        AnalyzeManager.getInstance().getBSPoint(stock, req);
        // Bar 20 has fewer than sixty bars before it and keeps 0, while bar 80 is marked −1.
        assertEquals(0, stock.tickets.get(20).bs);
        assertEquals(-1, stock.tickets.get(80).bs);
    }

    @Test
    public void starsGrowAtEachTickOnlyBelowFive() {
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        AccountDatabase db = AccountDatabase.getInstance(app);
        Profile spent = new Profile("spent");
        // A rating of 4.9 rises by 0.05 to 4.95 per call, and the "full" profile ends at 5.
        spent.rate = 4.9f;
        db.insert(spent);
        db.insert(new Profile("full"));

        app.checkAutoStar("spent");
        app.checkAutoStar("full");
        assertEquals(4.95f, db.findByUserId("spent").rate, 0.0001);
        assertEquals(5f, db.findByUserId("full").rate, 0.0001);
    }

    @Test
    public void aLessonEarnsStarsOnlyForAGainAndMoreForALargerOne() {
        BarSeries flat = new BarSeries();
        // 300 flat bars at 10, so the score depends only on the gain passed in.
        for (int i = 0; i < 300; i++) flat.bars.add(bar(10f));
        IndicatorConfig firstSubject = new IndicatorConfig(RuntimeEnvironment.getApplication());
        firstSubject.startIndex = 0;
        MarketStateClassifier score = MarketStateClassifier.getInstance();
        // Gains of 0 and −2% both score −1, while gains of 3%, 8% and 12% score 1, 2 and 3.
        assertEquals(-1, score.classify(0f, flat, firstSubject));
        assertEquals(-1, score.classify(-0.02f, flat, firstSubject));
        assertEquals(1, score.classify(0.03f, flat, firstSubject));
        assertEquals(2, score.classify(0.08f, flat, firstSubject));
        assertEquals(3, score.classify(0.12f, flat, firstSubject));
    }
}

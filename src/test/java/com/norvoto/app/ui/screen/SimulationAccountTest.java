/*
 * Drives the simulated account end to end through the app's screens against the test server. Each
 * test first clears the DAO singletons, starts the server and signs in a fixed account. The first
 * test buys from the buy popup while the server clock is moved back a day, sells the whole
 * holding, and then checks the trade list, the cash, the profit and the capital curve against the
 * quote's bid–ask spread. The second test checks the lot rounding on buys against the user's
 * score, and which shares the sell popup offers depending on the holding's lock date. quote,
 * accountTab and popup supply the data, screens and intents both tests use.
 */
package com.norvoto.app.ui.screen;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static com.norvoto.app.ui.screen.TradingScreens.load;
import static com.norvoto.app.ui.screen.TradingScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chart.data.StockQuote;
import app.config.RemoteApi;
import app.model.rank.Holding;
import app.model.rank.Robot;
import app.model.rank.TradeRecord;
import app.net.response2.ItemDetailResponse;
import app.net.response2.QuoteResponse;
import app.ui.selfstock.SelfSimulationFragment;
import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.popup.StockSimulationBuyActivity;
import com.norvoto.app.ui.popup.StockSimulationSellActivity;
import stockapp.server.Trading;

/** The simulated AI account: buy and sell from the quote screen's popups, the account tab, its trades. */
@RunWith(RobolectricTestRunner.class)
public class SimulationAccountTest {

    @Before
    public void setUp() {
        // Cleared before the server starts and the user signs in, so the DAOs are created again on
        // this test's application.
        TradingScreens.freshDatabases();
        TestSupport.startServer();
        TestSupport.signIn("13900000001", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Fetches a single symbol through RemoteApi and blocks until the reply arrives; the returned
     * quote is the map entry for that symbol.
     */
    private static StockQuote quote(String symbol) {
        ArrayList<String> symbols = new ArrayList<>();
        symbols.add(symbol);
        return ((QuoteResponse) load(l -> RemoteApi.getInstance().getQuotes(symbols, false, l))).symbolMap.get(symbol);
    }

    /** The account tab, the second page of the simulation screen. */
    private static SelfSimulationFragment accountTab() {
        // Clicking the right-hand header control switches to the second fragment, which is why
        // index 1 is read.
        SimulationActivity screen = Robolectric.buildActivity(SimulationActivity.class).setup().get();
        screen.findViewById(R.id.self_right_layout).performClick();
        SelfSimulationFragment tab = (SelfSimulationFragment) screen.fragments.get(1);
        // The tab is only used once robotId has a value, which means the account has loaded from
        // the server.
        assertTrue(idleUntil(10000, () -> tab.robotId.length() > 0));
        return tab;
    }

    /**
     * The stock is passed as "ticketEl" with "isDefault" set; "holdEl" is added only when a
     * holding is given, which the sell popup needs.
     */
    private static Intent popup(Class<?> screen, StockQuote stock, Holding holding) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("ticketEl", stock);
        intent.putExtra("isDefault", true);
        if (holding != null) intent.putExtra("holdEl", holding);
        return intent;
    }

    @Test
    public void buysThenSellsAndSeesTheTradesAndTheProfit() {
        StockQuote stock = quote("sz000001");
        SelfSimulationFragment tab = accountTab();
        // A freshly signed-in account starts with 100000.00 in cash.
        assertEquals("100000.00", tab.moneyText.getText().toString());

        // bought yesterday: shares bought on a day can be sold from the next day
        Trading.moveClock(-1);
        // Built while the server clock is one day back, so the buy is dated yesterday.
        StockSimulationBuyActivity buy = Robolectric.buildActivity(StockSimulationBuyActivity.class, popup(StockSimulationBuyActivity.class, stock, null)).setup().get();
        // the amount choices and the buy control show their words; the confirm step shows only after the buy
        for (int control : new int[] {R.id.stock_simulation_buy_choose_1, R.id.stock_simulation_buy_choose_2,
                R.id.stock_simulation_buy_choose_3, R.id.stock_simulation_buy_choose_4, R.id.stock_simulation_buy_action}) {
            // Each of the four amount choices and the buy control must be visible and show some
            // text.
            assertTrue(buy.findViewById(control).isShown() && !text(buy, control).isEmpty());
        }
        assertFalse(buy.findViewById(R.id.stock_simulation_sure_ok).isShown());
        // The number of shares is read from the screen after the choice, not computed here, and
        // that number is what the rest of the test checks.
        buy.findViewById(R.id.stock_simulation_buy_choose_2).performClick();
        int shares = Integer.parseInt(text(buy, R.id.stock_simulation_buy_number));
        buy.findViewById(R.id.stock_simulation_buy_action).performClick();
        // After the buy click the confirm step replaces the buy control, and it repeats the chosen
        // share count.
        assertTrue(buy.findViewById(R.id.stock_simulation_sure_ok).isShown() && !buy.findViewById(R.id.stock_simulation_buy_action).isShown());
        assertEquals(String.valueOf(shares), text(buy, R.id.stock_simulation_sure_number));
        buy.findViewById(R.id.stock_simulation_sure_ok).performClick();
        assertTrue(idleUntil(10000, buy::isFinishing));
        assertEquals("买入成功", ShadowToast.getTextOfLatestToast());
        // The clock is moved back to today, so yesterday's shares can now be sold.
        Trading.moveClock(1);

        tab.getView().findViewById(R.id.refresh_data).performClick();
        assertTrue(idleUntil(10000, () -> tab.adapter.getCount() == 1));
        Holding holding = (Holding) tab.adapter.getItem(0);
        assertEquals(shares, holding.shares);

        StockSimulationSellActivity sell = Robolectric.buildActivity(StockSimulationSellActivity.class, popup(StockSimulationSellActivity.class, stock, holding)).setup().get();
        // The whole holding can be sold because none of its shares were bought today.
        assertEquals(String.valueOf(shares), text(sell, R.id.stock_simulation_can_sell_number));
        // The fourth choice followed by sell and confirm sells the full holding; the account tab
        // later shows no holdings.
        sell.findViewById(R.id.stock_simulation_choose_4).performClick();
        sell.findViewById(R.id.stock_simulation_sell_action).performClick();
        sell.findViewById(R.id.stock_simulation_sure_ok).performClick();
        assertTrue(idleUntil(10000, sell::isFinishing));
        // The sell popup finishes with result code 512.
        assertEquals(512, shadowOf(sell).getResultCode());

        Intent history = new Intent(RuntimeEnvironment.getApplication(), SimulationHistoryActivity.class).putExtra("robotId", tab.robotId);
        SimulationHistoryActivity trades = Robolectric.buildActivity(SimulationHistoryActivity.class, history).setup().get();
        // A buy and a sell make two trade records; item 0 has type "0" and the bought symbol.
        assertTrue(idleUntil(10000, () -> trades.adapter.getCount() == 2));
        TradeRecord newest = (TradeRecord) trades.adapter.getItem(0);
        assertEquals("0", newest.type);
        assertEquals("sz000001", newest.symbol);

        // bought at the ask, sold at the bid: the account lost the spread
        double profit = (stock.buyPrices[0] - stock.sellPrices[0]) * shares;
        tab.getView().findViewById(R.id.refresh_data).performClick();
        assertTrue(idleUntil(10000, () -> tab.adapter.getCount() == 0));
        assertEquals(String.format("%.2f", profit), tab.profitAllText.getText().toString());
        assertEquals(String.format("%.2f", 100000 + profit), tab.moneyText.getText().toString());

        // The robot's details are loaded the same way the screen that opens the finance view gets
        // them, then passed in as its "robot" extra.
        Robot robot = ((ItemDetailResponse) load(l -> RemoteApi.getInstance().getSimulatedRobot("", false, l))).detailRecord;
        Intent curve = new Intent(RuntimeEnvironment.getApplication(), SimulationFinanceActivity.class).putExtra("robot", robot);
        SimulationFinanceActivity finance = Robolectric.buildActivity(SimulationFinanceActivity.class, curve).setup().get();
        assertTrue(idleUntil(10000, () -> finance.records.size() > 0));
        assertEquals(String.format("%.2f", 100000 + profit), finance.totalCapital.getText().toString());
        // The last point of the capital curve equals the starting 100000 plus the profit.
        assertEquals(100000 + profit, finance.records.get(finance.records.size() - 1).totalFund, 0.001);
    }

    @Test
    public void thePopupsBuyWholeLotsTheCashPaysForAndSellOnlySharesBoughtBeforeToday() {
        StockQuote stock = quote("sz000001");
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // Sets the score one below the price of a single 100-share lot. Example: an ask of 10.01
        // gives 1001 − 1 = 1000, which cannot pay for one lot, so the buy is refused.
        app.getUserInfo().defaultScore = String.valueOf((int) (stock.sellPrices[0] * 100) - 1);
        StockSimulationBuyActivity poor = Robolectric.buildActivity(StockSimulationBuyActivity.class, popup(StockSimulationBuyActivity.class, stock, null)).setup().get();
        poor.findViewById(R.id.stock_simulation_buy_action).performClick();
        assertEquals("资金不足", ShadowToast.getTextOfLatestToast());
        // Sets the score to pay for 250 shares, rounded up. The fourth choice then shows 200,
        // because only whole lots of 100 are bought.
        app.getUserInfo().defaultScore = String.valueOf((int) Math.ceil(stock.sellPrices[0] * 250));
        StockSimulationBuyActivity buy = Robolectric.buildActivity(StockSimulationBuyActivity.class, popup(StockSimulationBuyActivity.class, stock, null)).setup().get();
        buy.findViewById(R.id.stock_simulation_buy_choose_4).performClick();
        assertEquals("200", text(buy, R.id.stock_simulation_buy_number));

        Holding holding = new Holding();
        holding.symbol = stock.symbol;
        holding.price = 10f;
        holding.shares = 500;
        // 200 of the 500 shares are marked as locked, with the lock date set right after.
        holding.locks = 200;
        holding.lockDate = String.valueOf(System.currentTimeMillis());
        StockSimulationSellActivity today = Robolectric.buildActivity(StockSimulationSellActivity.class, popup(StockSimulationSellActivity.class, stock, holding)).setup().get();
        // With a lock date of today, the 200 locked shares cannot be sold: 500 − 200 = 300.
        assertEquals("300", text(today, R.id.stock_simulation_can_sell_number));
        // With the lock date one day earlier (86400000 ms), the lock no longer applies and all 500
        // shares can be sold.
        holding.lockDate = String.valueOf(System.currentTimeMillis() - 86400000L);
        StockSimulationSellActivity later = Robolectric.buildActivity(StockSimulationSellActivity.class, popup(StockSimulationSellActivity.class, stock, holding)).setup().get();
        assertEquals("500", text(later, R.id.stock_simulation_can_sell_number));
    }
}

package com.norvoto.app.ui.screen.match;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static com.norvoto.app.ui.screen.TradingScreens.load;
import static com.norvoto.app.ui.screen.TradingScreens.opened;
import static com.norvoto.app.ui.screen.TradingScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.chart.data.StockQuote;
import app.model.rank.Banner;
import app.ui.home.tab.HomeTabFragment;
import app.ui.home.tab.SignedInHome;
import app.config.RemoteApi;
import app.model.rank.RaceInfo;
import app.model.rank.StockInfo;
import app.net.response2.ModelResponse;
import app.net.response2.QuoteResponse;
import app.ui.web.bridge.NavBridge;
import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.html.ShareWebActivity;
import com.norvoto.app.ui.popup.MatchRankOneActivity;
import com.norvoto.app.ui.popup.StockSimulationBuyActivity;
import com.norvoto.app.ui.screen.TradingScreens;
import com.norvoto.app.ui.screen.stock.SearchActivity;
import stockapp.server.Trading;

/** Contests: the home's contest banner, the invite page's bridge calls, a player's details and trades, the result and prizes, a contest trade. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {

    @Before
    public void setUp() {
        TradingScreens.freshDatabases();
        TestSupport.startServer();
        TestSupport.signIn("13900000004", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Wraps the symbol in a one-element list, since the API takes a list. It returns that symbol's
     * entry from the reply's symbolMap.
     */
    private static StockQuote quote(String symbol) {
        ArrayList<String> symbols = new ArrayList<>();
        symbols.add(symbol);
        return ((QuoteResponse) load(l -> RemoteApi.getInstance().getQuotes(symbols, false, l))).symbolMap.get(symbol);
    }

    @Test
    public void theHomesContestBannerOpensTheContestPage() {
        HomeTabFragment tab = SignedInHome.open("13900000005").homeFragment; // from the start
        // The home loads three banners. The loop picks the one of type 2 whose address ends with
        // the race page, reading the Banner from each image's tag, and the last match wins.
        assertTrue(idleUntil(10000, () -> tab.bannerAdapter.getCount() == 3));
        View contest = null;
        for (View page : tab.bannerAdapter.views) {
            View image = page.findViewById(R.id.item_img);
            if (((Banner) image.getTag()).type == 2 && ((Banner) image.getTag()).url.endsWith("/race/index.html")) contest = image;
        }
        contest.performClick();
        ShareWebActivity web = SignedInHome.follow(ShareWebActivity.class);
        // The web screen must load exactly the address the banner carries.
        assertEquals("http://web.stockapp.example/race/index.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void thePageTradesThenOpensThePlayersDetailsItsResultAndPrizes() {
        // The contest page is opened directly with its url extra, with no banner involved.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ShareWebActivity.class).putExtra("url", "http://web.stockapp.example/race/index.html");
        ShareWebActivity web = Robolectric.buildActivity(ShareWebActivity.class, page).setup().get();
        // The bridge wraps the web activity, so its calls start screens from that activity, just
        // as the page's script calls would.
        NavBridge bridge = new NavBridge(web);

        // "action": pick a stock to trade; its quote screen opens the contest's buy popup
        bridge.intentAction("action", false);
        // Taking the search request gives the intent that the buy's result will later be returned
        // against.
        ShadowActivity.IntentForResult search = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The buy popup is built directly from a live quote, with isDefault set to false.
        Intent order = new Intent(RuntimeEnvironment.getApplication(), StockSimulationBuyActivity.class)
                .putExtra("ticketEl", quote("sh600036")).putExtra("isDefault", false);
        StockSimulationBuyActivity buy = Robolectric.buildActivity(StockSimulationBuyActivity.class, order).setup().get();
        // The contest's matchId arrives from the server, and the order waits for it because the
        // result carries it back to the page.
        assertTrue(idleUntil(10000, () -> buy.matchId != null));
        buy.findViewById(R.id.stock_simulation_buy_choose_3).performClick();
        buy.findViewById(R.id.stock_simulation_buy_action).performClick();
        assertTrue(idleUntil(10000, buy::isFinishing));
        // the result goes back through the quote and search screens to the page
        shadowOf(web).receiveResult(search.intent, 512, shadowOf(buy).getResultIntent());
        // Given the buy popup's result under code 512, the page opens the player's details for the
        // match the buy was placed in.
        Intent mine = opened(web, PlayerDetailsActivity.class, 1000);
        assertEquals(buy.matchId, mine.getStringExtra("matchId"));

        // "detail:ID": the page opens a player's details
        bridge.intentAction("detail:" + buy.matchId, false);
        PlayerDetailsActivity details = Robolectric.buildActivity(PlayerDetailsActivity.class, opened(web, PlayerDetailsActivity.class, 1000)).setup().get();
        // The trade just placed makes this player's details list one entry, with first place in
        // this period.
        assertTrue(idleUntil(10000, () -> details.simulationAdapter.getCount() == 1));
        assertEquals("本期排名：第1名", text(details, R.id.user_info_fans_number));
        details.findViewById(R.id.user_simulation_bottom_layout).performClick();
        PlayerHistoryActivity trades = Robolectric.buildActivity(PlayerHistoryActivity.class, opened(details, PlayerHistoryActivity.class, 1000)).setup().get();
        assertTrue(idleUntil(10000, () -> trades.historyAdapter.getCount() == 1));

        // a week later the contest is over: the page reports it, and the place and the prize list show
        Trading.moveClock(7);
        bridge.toResultNotify();
        Intent place = opened(web, MatchRankOneActivity.class, 10000);
        // After the clock moves on, toResultNotify opens the place popup, and its rankInfo extra
        // reports first place.
        assertEquals(1, ((RaceInfo) place.getSerializableExtra("rankInfo")).rankNo);
        MatchRankOneActivity popup = Robolectric.buildActivity(MatchRankOneActivity.class, place).setup().get();
        assertEquals("1", text(popup, R.id.match_rank_rank_number));
        // With the second argument true, the web activity starts the prize screen and then
        // finishes, as the final assertion checks.
        bridge.intentAction("prize", true);
        PlayerPrizeActivity prizes = Robolectric.buildActivity(PlayerPrizeActivity.class, opened(web, PlayerPrizeActivity.class, 1000)).setup().get();
        assertTrue(idleUntil(10000, () -> prizes.prizeAdapter.getCount() == 1));
        assertTrue(web.isFinishing());
    }

    @Test
    public void theContestBuyOfAStockAtItsLimitUpIsRefused() {
        // Only the quote handed to the popup is changed. The server's quote for the stock stays as
        // it was.
        StockQuote limitUp = quote("sh600036");
        limitUp.sellPrices[0] = 0; // no seller: the ask is empty
        Intent order = new Intent(RuntimeEnvironment.getApplication(), StockSimulationBuyActivity.class)
                .putExtra("ticketEl", limitUp).putExtra("isDefault", false);
        StockSimulationBuyActivity buy = Robolectric.buildActivity(StockSimulationBuyActivity.class, order).setup().get();
        assertTrue(idleUntil(10000, () -> buy.matchId != null));
        buy.findViewById(R.id.stock_simulation_buy_choose_4).performClick();
        buy.findViewById(R.id.stock_simulation_buy_action).performClick();
        // The refused order leaves the contest's holdings empty on the server, the toast names the
        // limit-up, and the popup stays open.
        assertTrue(((ModelResponse) load(l -> RemoteApi.getInstance().getHold(buy.matchId, false, l))).modelInfo.holdings.isEmpty());
        assertEquals("该股已涨停，不能进行买入操作", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void theTradeScreenBuysAStockForTheContest() {
        // The trade screen gets only the symbol and the name, and it fetches the quote and the
        // contest cash itself.
        StockInfo stock = new StockInfo();
        stock.symbol = "sz000001";
        stock.name = "平安银行";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActionActivity.class).putExtra("chooseStock", stock);
        ActivityController<PlayerActionActivity> screen = Robolectric.buildActivity(PlayerActionActivity.class, intent).setup();
        PlayerActionActivity action = screen.get();
        // the quote is polled every 5 s; the lots it can buy follow the contest cash (100200)
        assertTrue(idleUntil(15000, () -> text(action, R.id.player_action_assets).equals("可用资金100000.00元")
                && text(action, R.id.player_action_stock_can_buy_number).matches("可买[1-9][0-9]*00股")));
        // The fourth choice then confirm must end the screen with result code 0x200 and a matchId
        // extra.
        action.findViewById(R.id.player_action_buy_choose_4).performClick();
        action.findViewById(R.id.player_action_confirm_btn).performClick();
        assertTrue(idleUntil(10000, action::isFinishing));
        assertEquals(0x200, shadowOf(action).getResultCode());
        assertNotNull(shadowOf(action).getResultIntent().getStringExtra("matchId"));
        // The controller takes the screen through its whole lifecycle before tearDown stops the
        // server.
        screen.pause().stop().destroy();
    }
}

/*
 * Robolectric tests of the signed-in user's home tab, run against a local test server that setUp
 * starts and tearDown stops around each test. Each test signs a user in through SignedInHome,
 * builds HomeContainerActivity and waits with idleUntil for the tab's robot cards, banners, signal
 * stocks, profit rank and forecasts. Some tests stop and restart the server themselves to show
 * what the tab keeps in its local caches. Others edit the app's SQLite symbol table directly so
 * that stocks are missing from it. The remaining tests cover the unread badge read from the prefs
 * and the version-check screen.
 */
package app.ui.home.tab;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.chart.data.StockQuote;
import app.config.MarketConfig;
import app.config.RemoteApi;
import app.database.IndexStockDao;
import app.database.SelfStockDb;
import app.model.rank.Account;
import app.model.rank.Forecast;
import app.model.rank.Robot;
import app.net.response.Response;
import app.net.response2.NoticeResponse;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.dbase.sqlite.Table;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.popup.AppVersionCheckActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The home tab of a signed-in user: robot cards, banners, signals, ranks, its caches, badge and update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * True only once all five lists the tab loads hold something. Waiting on it keeps the
     * assertions from racing a half-finished load.
     */
    private static boolean filled(HomeTabFragment tab) {
        return tab.robots.size() > 0 && tab.bannerAdapter.getCount() > 0 && tab.stockListAdapter.getCount() > 0
                && tab.robotAdapter.getCount() > 0 && tab.forecastListAdapter.getCount() > 0;
    }

    /** The signed-in user releases a forecast on 贵州茅台. */
    private static void releaseAForecast() {
        // A released forecast gives both the profit rank and the forecast list at least one entry
        // to show. SignedInHome.send waits up to 10 s for the reply.
        Response posted = SignedInHome.send(l -> RemoteApi.getInstance().postForecast("sh600519", 10, 1400f, 5, false, l));
        // Code 0 means success; on a refusal, the server's message becomes the failure text.
        assertEquals(posted.getMessage(), 0, posted.getCode());
    }

    @Test
    public void showsTheRobotsBannersSignalsAndProfitRank() {
        SignedInHome.signIn("13800138000");
        releaseAForecast();
        HomeTabFragment tab = SignedInHome.home().homeFragment;
        // If any one of the five loads never arrives within 10 s, the test fails here.
        assertTrue(idleUntil(10000, () -> filled(tab)));

        assertEquals("稳健价值机器人", tab.robotNameViews[0].getText().toString());
        // Checking the first and third name views shows that the cards are filled out to the
        // third.
        assertEquals("新能源趋势机器人", tab.robotNameViews[2].getText().toString());
        assertEquals("持股：2 支", tab.robotHoldCountViews[0].getText().toString());
        assertEquals(3, tab.bannerAdapter.getCount());
        assertEquals(3, tab.stockListAdapter.getCount());
        // The signal list holds app.model.rank.StockQuote, a different type from the chart
        // StockQuote imported above, hence the qualified name.
        app.model.rank.StockQuote signal = (app.model.rank.StockQuote) tab.stockListAdapter.getItem(0);
        assertFalse(signal.stockName.isEmpty());
        // Only this user has released a forecast, so the first rank entry is that user, named by
        // the phone used to sign in.
        assertEquals("13800138000", ((Account) tab.robotAdapter.getItem(0)).userinfo.name);
        // The forecast's summary carries the stock's name rather than its symbol.
        assertEquals("贵州茅台", ((Forecast) tab.forecastListAdapter.getItem(0)).summary);
        // the watchlist sync (after the rank) seeds the default index list of an empty table
        int indexes = MarketConfig.indexCodes.length + MarketConfig.usIndexCodes.length;
        // queryStocks("") is expected to return every row. The wait ends when the count equals the
        // sum of both index arrays; for example, 4 domestic and 3 US codes would need 7 rows.
        assertTrue(idleUntil(5000, () -> IndexStockDao.getInstance(tab.getActivity()).queryStocks("").size() == indexes));
    }

    @Test
    public void aReplyOfFewerThanThreeRobotsLeavesEachCardOpeningTheRobotItShows() {
        HomeTabFragment tab = SignedInHome.open("13800138000").homeFragment;
        assertTrue(idleUntil(10000, () -> tab.robots.size() > 0));
        // The reply is built by hand from the first two robots already loaded and fed straight to
        // onResponseSuccess under id 9012. The third card keeps showing a robot from the earlier
        // load.
        NoticeResponse two = new NoticeResponse();
        two.robots.addAll(tab.robots.subList(0, 2));
        tab.onResponseSuccess(9012, two);

        // Cards are found by tag, and tag 2 matches robotNameViews[2]. Clicking it must open the
        // robot that card displays, not look past the new two-item list.
        tab.getView().findViewById(R.id.home_one_viewpager).findViewWithTag(2).performClick();
        // opened drains the started-activity queue and returns the last RobotInfoActivity intent;
        // the robot travels in it as a serializable extra.
        Robot opened = (Robot) SignedInHome.opened(RobotInfoActivity.class).getSerializableExtra("robot");
        assertEquals(tab.robotNameViews[2].getText().toString(), opened.name);
    }

    @Test
    public void theProfitRankIsReplacedNotRepeatedWhenTheTabComesBack() {
        SignedInHome.signIn("13800138000");
        releaseAForecast();
        // The test builds its own controller, rather than calling SignedInHome.home, so it can
        // pause and resume the activity.
        ActivityController<HomeContainerActivity> home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        HomeTabFragment tab = home.get().homeFragment;
        assertTrue(idleUntil(10000, () -> tab.robotAdapter.getCount() > 0));
        int ranked = tab.robotAdapter.getCount();

        // Resuming runs the tab's loads again. With 1 ranked user, an adapter that appended would
        // show 2, so equal counts show that the rows were replaced.
        home.pause().resume();
        // A fixed idle is used because the expected state is "unchanged", which gives no condition
        // to wait on.
        idle(3000);
        assertEquals(ranked, tab.robotAdapter.getCount());
    }

    /** Takes the rows that match where out of the app's symbol table, as a table that lacks those stocks. */
    private static void leaveOutOfTheSymbolTable(String where, String... args) {
        // This is the same database file that the launcher installed the symbol table into during
        // signIn.
        String file = RuntimeEnvironment.getApplication().getDatabasePath(Table.DATABASE_NAME).getPath();
        // A separate read-write connection is opened and then closed by the try-with-resources
        // block.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE)) {
            // A null where deletes every row; with a where and args, only the matching stockcode
            // rows are deleted.
            db.delete(Table.TABLE_STOCK_SYMBOL, where, args);
        }
    }

    @Test
    public void signalsOnStocksTheSymbolTableLacksStillShow() {
        SignedInHome.signIn("13800138000");
        // The table is emptied after signIn has waited for its install and before the home opens,
        // so the signals are built with nothing to look up.
        leaveOutOfTheSymbolTable(null);
        HomeTabFragment tab = SignedInHome.home().homeFragment;
        assertTrue(idleUntil(10000, () -> tab.stockListAdapter.getCount() == 3));
        // tag stays null for a stock missing from the table, yet that stock still counts among the
        // three rows.
        assertNull(((app.model.rank.StockQuote) tab.stockListAdapter.getItem(0)).tag);
    }

    @Test
    public void aFollowedStockTheSymbolTableLacksIsStillSyncedFromTheServersWatchlist() {
        HomeTabFragment tab = SignedInHome.open("13800138000").homeFragment;
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        StockQuote followed = new StockQuote();
        followed.symbol = "sh600519";
        followed.stockName = "贵州茅台";
        SelfStockDb.getInstance(app).insert(app.getUserInfo().userId, followed, "CN");
        // The followed stock now exists in the local watchlist but has no row in the symbol table.
        leaveOutOfTheSymbolTable("stockcode = ?", "sh600519");

        // the server's watchlist (5000) holds it with a new close and a buy signal
        followed.close = 1700f;
        followed.flag = 1;
        ArrayList<StockQuote> server = new ArrayList<>();
        server.add(followed);
        // syncStockList is called directly with a one-item list, as if the server's watchlist
        // reply had arrived.
        tab.syncStockList(server);
        // The only row inserted for this user must now carry the server's close and flag.
        StockQuote saved = SelfStockDb.getInstance(app).queryByUser(app.getUserInfo().userId, "all").get(0);
        assertEquals(1700f, saved.close, 0.001);
        assertEquals(1f, saved.flag, 0.001);
    }

    @Test
    public void cachedRobotsAndSignalsShowWhileTheServerIsAway() {
        SignedInHome.signIn("13800138000");
        // With the server stopped before the first home opens, nothing has been cached, so the
        // views stay empty.
        TestSupport.stopServer();
        ActivityController<HomeContainerActivity> first = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        HomeTabFragment fresh = first.get().homeFragment;
        idle(1000);
        assertEquals("", fresh.robotNameViews[0].getText().toString());
        assertEquals(0, fresh.stockListAdapter.getCount());

        TestSupport.startServer();
        TestSupport.signIn("13800138000", "secret1");
        releaseAForecast();
        // This resume loads everything from the restarted server, which fills the fresh tab and
        // gives the caches their content.
        first.pause().resume();
        assertTrue(idleUntil(10000, () -> fresh.robots.size() > 0 && fresh.stockListAdapter.getCount() > 0
                && fresh.forecastListAdapter.getCount() > 0));

        TestSupport.stopServer();
        // The server is down again, so this new activity can only show what the earlier load
        // stored locally.
        HomeTabFragment cached = Robolectric.buildActivity(HomeContainerActivity.class).setup().get().homeFragment;
        idle(1000);
        assertEquals("稳健价值机器人", cached.robotNameViews[0].getText().toString());
        assertEquals("持股：2 支", cached.robotHoldCountViews[0].getText().toString());
        assertEquals(3, cached.stockListAdapter.getCount());
        assertEquals("sh600519", ((Forecast) cached.forecastListAdapter.getItem(0)).symbol);
    }

    @Test
    public void unreadBadgeFollowsTheNewMessageFlagAndOpeningClearsIt() {
        SignedInHome.signIn("13800138000");
        ActivityController<HomeContainerActivity> home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        HomeTabFragment tab = home.get().homeFragment;
        // No flag has been set yet, so the badge starts hidden.
        assertEquals(View.GONE, tab.unreadMessageIcon.getVisibility());

        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // The flag is kept as the string "true" and flushed before the resume that reads it.
        app.getPrefs().put("App_Have_New_Message", "true");
        app.getPrefs().flush();
        // The test relies on resume to re-read the flag; a change to the prefs alone is not
        // checked.
        home.pause().resume();
        assertEquals(View.VISIBLE, tab.unreadMessageIcon.getVisibility());

        tab.getView().findViewById(R.id.home_one_message_layout).performClick();
        // follow starts the MessageCenterActivity that the click queued; opening it sets the flag
        // back to "false".
        SignedInHome.follow(MessageCenterActivity.class);
        assertEquals("false", app.getPrefs().getValue("App_Have_New_Message"));
        home.pause().resume();
        assertEquals(View.GONE, tab.unreadMessageIcon.getVisibility());
    }

    @Test
    public void updateCheckRunsUntilTheUserHasSeenTheNewVersionToday() {
        SignedInHome.open("13800138000");
        // await idles for up to 10 s until the version-check screen has been queued.
        AppVersionCheckActivity update = SignedInHome.await(AppVersionCheckActivity.class);
        update.findViewById(R.id.check_version_close).performClick();
        assertTrue(update.isFinishing());

        // Once the screen has been closed, a second home in the same run must not queue it again.
        // Three seconds of idling gives it time to try, and opened returns null when it did not.
        Robolectric.buildActivity(HomeContainerActivity.class).setup();
        idle(3000);
        assertNull(SignedInHome.opened(AppVersionCheckActivity.class));
    }
}

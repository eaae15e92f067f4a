package com.norvoto.app.ui.screen.game;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvoto.app.ui.screen.TradingScreens.load;
import static com.norvoto.app.ui.screen.TradingScreens.opened;
import static com.norvoto.app.ui.screen.TradingScreens.text;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.config.RemoteApi;
import app.database.AccountDatabase;
import app.model.rank.GameDetail;
import app.net.response2.ProfileDetailResponse;
import app.net.response2.RankResponse;
import app.ui.home.tab.SignedInHome;
import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.screen.TradingScreens;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.GameResultActivity;
import com.norvoto.app.ui.popup.GameShareActivity;
import stockapp.server.StandInServer;

/** The k-line replay game: home, play to the result, the star it costs, the rank, a game reviewed. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Filled by signIn in setUp. It keys the AccountDatabase row whose rate field follows the star
     * count, the server's game logs, and the VIP grant.
     */
    private String userId;

    @Before
    public void setUp() {
        // This runs before the server starts and before sign-in, so stars and games stored by an
        // earlier test cannot reach this one.
        TradingScreens.freshDatabases();
        TestSupport.startServer();
        userId = TestSupport.signIn("13900000002", "secret1");
        TradingScreens.saveSymbolTable();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Builds the game home and waits up to ten seconds for gameInfo to arrive from the server,
     * failing the assertion otherwise. Callers get a screen whose server data is already loaded,
     * and each call builds a new screen that reloads it.
     */
    private static GameHomeActivity home() {
        GameHomeActivity home = Robolectric.buildActivity(GameHomeActivity.class).setup().get();
        assertTrue(idleUntil(10000, () -> home.gameInfo != null));
        return home;
    }

    @Test
    public void playsAGameToItsResultForAStarThenSeesItRankedAndReviews() {
        GameHomeActivity home = home();
        // the stars come with the 7004 reply, which may follow 7000's
        assertTrue(idleUntil(10000, () -> "x5".equals(home.starText.getText().toString())));
        home.findViewById(R.id.game_home_start).performClick();
        // opened waits up to the given time for the home to start the play screen and returns that
        // intent. Building the activity from it gives the play screen the same extras a real
        // launch would.
        GamePlayActivity play = Robolectric.buildActivity(GamePlayActivity.class, opened(home, GamePlayActivity.class, 1000)).setup().get();
        // a bar every 20 ms (the player's fastest choice is one a second)
        play.intervalMs = 20;
        // The star check below must wait for the session, because the session's start is what
        // changes the account row.
        assertTrue(idleUntil(10000, () -> play.gameSession != null && play.buyButton.isEnabled()));
        // The home showed x5 before the start, and the account's rate is now 4, so starting one
        // game costs one star. The x4 on the next home screen checks the same thing.
        assertEquals(4f, AccountDatabase.getInstance(play).findByUserId(userId).rate, 0.001);

        // Only the buy is clicked. The game then runs its bars at the 20 ms interval until the
        // result screen opens within 30 seconds, and two trades are counted by then.
        play.buyButton.performClick();
        Intent result = opened(play, GameResultActivity.class, 30000);
        assertNotNull(result);
        assertEquals(2, play.trades.size());
        // Read from the engine before leaving the play screen. It is used for both the result
        // label and the rank's total assets.
        float profit = play.engine.getNetChange();
        GameResultActivity shown = Robolectric.buildActivity(GameResultActivity.class, result).setup().get();
        assertEquals(1, ((ListView) shown.findViewById(R.id.list_game_record)).getAdapter().getCount());
        // The int cast drops the fraction before formatting, so the label must end in .00: a
        // profit of 1234.56 must end the label with "1234.00", and -12.7 must end it with
        // "-12.00".
        assertTrue(text(shown, R.id.game_record_profit_value).endsWith(String.format("%.2f", (float) (int) profit)));

        // A new home screen reloads gameInfo, so its star text shows the star the game spent.
        GameHomeActivity again = home();
        assertEquals("x4", again.starText.getText().toString());
        again.findViewById(R.id.game_home_rank).performClick();
        GameRankActivity rank = Robolectric.buildActivity(GameRankActivity.class, opened(again, GameRankActivity.class, 1000)).setup().get();
        // This user's game is the only entry, so the rank adapter holds one row and the user's
        // place reads 1.
        assertTrue(idleUntil(10000, () -> rank.rankAdapter.getCount() == 1));
        assertEquals("1", rank.userNo.getText().toString());
        // the server replays the game's trades on its bars: the same profit, to the cent
        assertEquals(100000 + profit, Double.parseDouble(rank.userTotalAssets.getText().toString()), 0.02);

        // the player's games as the user page lists them (7006), one opened for review (7007)
        String gameId = ((RankResponse) load(l -> RemoteApi.getInstance().getEmulateLogs(userId, false, l))).rankList.get(0).gameId;
        // The game id comes from the first entry of this user's log list, which holds this test's
        // one game.
        ProfileDetailResponse game = (ProfileDetailResponse) load(l -> RemoteApi.getInstance().getEmulateGame(gameId, false, l));
        // Only these four fields are filled. The review screen receives nothing else about the
        // game through its "gameInfo" extra.
        GameDetail detail = new GameDetail();
        detail.gameId = game.rankInfo.gameId;
        detail.unusedCost = game.rankInfo.gains;
        detail.unusedRate = game.rankInfo.profitRate;
        detail.holding = game.rankInfo.holding;
        Intent review = new Intent(RuntimeEnvironment.getApplication(), GameHistoryReviewActivity.class).putExtra("gameInfo", detail);
        GameHistoryReviewActivity replay = Robolectric.buildActivity(GameHistoryReviewActivity.class, review).setup().get();
        // The review lists one trade record for the game and then opens the result popup by
        // itself, without any click from the test.
        assertEquals(1, replay.tradeRecords.size());
        assertNotNull(opened(replay, GameResultActivity.class, 1000));
    }

    @Test
    public void theReviewOfAGameWithNoBarsClosesOnItsExitButton() {
        // A detail that has only an id and no other field set. The review screen must still set
        // up, and its exit button must finish it.
        GameDetail detail = new GameDetail();
        detail.gameId = "1";
        Intent review = new Intent(RuntimeEnvironment.getApplication(), GameHistoryReviewActivity.class).putExtra("gameInfo", detail);
        GameHistoryReviewActivity replay = Robolectric.buildActivity(GameHistoryReviewActivity.class, review).setup().get();
        replay.findViewById(R.id.btn_analyse_exit).performClick();
        assertTrue(replay.isFinishing());
    }

    @Test
    public void withNoStarsLeftTheGameDoesNotStartUnlessTheUserHasTheEmulateService() {
        // Subtracting 5 takes the signed-in user's five stars to zero before the home loads them.
        AccountDatabase.getInstance(RuntimeEnvironment.getApplication()).addUseTimes(userId, -5f);
        GameHomeActivity home = home();
        assertEquals("x0", home.starText.getText().toString());
        home.findViewById(R.id.game_home_start).performClick();
        // With x0 shown, the start button opens the share popup in place of the play screen.
        assertNotNull(opened(home, GameShareActivity.class, 1000));

        // the EMULATE service, paid for, comes with the home screen's VIP list (100030)
        StandInServer.grantVip(userId, "EMULATE");
        // Building the home container makes the app fetch the user's VIP list. The wait below
        // holds until the app's user info carries the EMULATE tag just granted on the server.
        Robolectric.buildActivity(HomeContainerActivity.class).setup();
        assertTrue(idleUntil(10000, () -> ((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo().tags.contains("EMULATE")));
        GameHomeActivity vip = home();
        vip.findViewById(R.id.game_home_start).performClick();
        // The controller is kept so that the play screen can be paused at the end of the test.
        ActivityController<GamePlayActivity> playing = Robolectric.buildActivity(GamePlayActivity.class, opened(vip, GamePlayActivity.class, 1000)).setup();
        GamePlayActivity play = playing.get();
        assertTrue(idleUntil(10000, () -> play.gameSession != null));
        // no star was spent (the app's 30-second auto-star ticks may have added a little meanwhile)
        assertTrue(AccountDatabase.getInstance(play).findByUserId(userId).rate >= 0f);
        // the game is left paused: played on, its end would store its result in the next test's databases
        playing.pause();
    }

    @Test
    public void theGrantScreenGivesTheGameMoreCapital() {
        // The first click sends the application and the flag applied turns true when the reply
        // comes. The title then reads as a success. The second click ends the screen with result
        // code 515.
        GameApplyGrantActivity grant = Robolectric.buildActivity(GameApplyGrantActivity.class).setup().get();
        grant.applyButton.performClick();
        assertTrue(idleUntil(10000, () -> grant.applied));
        assertEquals("申请成功", grant.titleText.getText().toString());
        grant.applyButton.performClick();
        assertEquals(515, shadowOf(grant).getResultCode());
        // A new game home now reports 200000 of gains, twice the 100000 base that the rank check
        // uses.
        assertEquals(200000f, home().gameInfo.gains, 0.001);
    }

    /** From the start: the mine tab's game row, then the game home's strategy button opens the settings' emulate.strategy page. */
    @Test
    public void theStrategyButtonOpensTheSettingsPage() {
        // Opens as a different signed-in user through the app's normal start, then clicks the
        // fourth tab, which holds the mine fragment.
        HomeContainerActivity home = SignedInHome.open("13900000003");
        home.tabLayouts[3].performClick();
        // Gives the tab switch time to settle before the mine fragment's view is searched for the
        // game row.
        TestSupport.idle(200);
        home.mineFragment.getView().findViewById(R.id.user_info_game).performClick();
        // Each follow returns the screen the previous click started, so the chain goes from the
        // mine row to the game home and then to the web page.
        SignedInHome.follow(GameHomeActivity.class).findViewById(R.id.top_right_layout).performClick();
        WebView page = SignedInHome.follow(WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals(StandInServer.setting("settings.emulate.strategy"), shadowOf(page).getLastLoadedUrl());
    }
}

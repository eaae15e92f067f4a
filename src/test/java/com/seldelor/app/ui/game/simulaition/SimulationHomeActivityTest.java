/*
 * Drives the simulation screens against the server started in setUp, signed in as one user. The
 * first test walks the star cost: start refuses with no stars, the share page grants two, and a
 * game spends one. That game's result, fed back to the home screen, moves the stored account, the
 * money shown and the rank. playedElsewhere submits scores for other accounts by swapping the
 * shared request token, which gives the rank, like and player-page tests other players to show;
 * openRank, row and rows open the rank and read its rows through the adapter. The last test
 * installs a one-colour picture as the device's photos and checks, by drawing, that the chosen
 * background shows it and is read back.
 */
package com.seldelor.app.ui.game.simulaition;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.AccountElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserLoginResponse;
import com.seldelor.app.ui.game.player.GameSupport;
import com.telvavan.app.lib.ui.photos.DevicePhotos;
import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.StringTools;

import app.res.ViewIds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Simulation: a game costs a star (earned by sharing), runs to its result (9004) and its gain moves the game money and rank (7000, 7003);
 * the rank lists who played under the top player (7002, 7007), with likes (7008), players' pages with their week's scores (7006, 7009)
 * and the user's own background picture (1005, 7010).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class SimulationHomeActivityTest {

    private LazyApplication app;
    private UserElement user;
    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
        GameSupport.deviceMediaPlayer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        user = OlderSupport.signIn("13400008888", "secret1");
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aGameCostsAStarAndItsGainMovesTheGameMoneyAndRank() throws Exception {
        SimulationHomeActivity home = screens.open(Robolectric.buildActivity(SimulationHomeActivity.class));
        // A new user starts off the rank with no stars; the screen fills these in after the server
        // replies.
        assertTrue(idleUntil(5000, () -> "未上榜".equals(text(home, R.id.user_sort))));
        assertEquals("x 0", text(home, R.id.tv_star));

        // no star: no game
        home.findViewById(R.id.btn_start).performClick();
        // With no star, the start button shows an alert instead of starting the game.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_alert).getVisibility());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // sharing to a QQ friend earns two stars
        home.findViewById(R.id.simulation_reward).performClick();
        screens.next(home, SimulationWebShareActivity.class);
        screens.built.get(screens.built.size() - 1).windowFocusChanged(true); // the share choice opens with the page
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.qq_hy_layout).performClick();
        // The share page is taken out of built and torn down; resuming index 0, the home, reloads
        // the stars.
        screens.built.remove(screens.built.size() - 1).pause().stop().destroy();
        screens.built.get(0).pause().resume();
        // The share gave two stars, so start now opens the game.
        assertEquals("x 2", text(home, R.id.tv_star));

        home.findViewById(R.id.btn_start).performClick();
        SimulationPlayerActivity player = screens.next(home, SimulationPlayerActivity.class);
        // The star is spent as the game starts, so useTimes drops below 2.
        assertTrue(idleUntil(5000, () -> SqliteAccountObject.getInstance(app).getAccount(user.userId).useTimes < 2));
        GameSupport.playBestTrade(player);
        assertTrue(idleUntil(20000, () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_next) != null));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_exit).performClick();
        assertTrue(player.isFinishing());
        // The player returns its gain in the result's value extra, which defaults to 0, so a
        // non-zero value shows a gain came back.
        int gain = shadowOf(player).getResultIntent().getIntExtra("value", 0);
        assertTrue(gain != 0);

        // Robolectric does not route a finished activity's result to its caller, so it is
        // delivered by hand with the player's intent, code and data.
        shadowOf(home).receiveResult(player.getIntent(),
                shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(idleUntil(5000, () -> "周排名：第1名".equals(text(home, R.id.user_sort))));
        AccountElement account = SqliteAccountObject.getInstance(app).getAccount(user.userId);
        // One of the two stars remains; totalTimes counts the one game played.
        assertEquals(1, (int) account.useTimes);
        assertEquals(1, (int) account.totalTimes);
        // Game money starts at 10000 and takes the gain once, e.g. a gain of 350 gives 10350.
        assertEquals(10000.0 + gain, account.account, 0.001);
        assertEquals(StringTools.formatCash(String.valueOf(10000.0 + gain), 0), text(home, R.id.tv_account));
        // Two stars less the one spent leaves x 1.
        assertEquals("x 1", text(home, R.id.tv_star));
    }

    /** Another user who played games on their own device: each game's gain submitted as the game's end does (7000). */
    private static void playedElsewhere(String phone, String nickName, int... gains) {
        OlderSupport.register(phone, "secret2", nickName);
        UserLoginResponse other = OlderSupport.login(phone, "secret2");
        // The shared token is swapped so the submits go out as the other account, then restored
        // for the signed-in user.
        String mine = CommuConst.token;
        CommuConst.token = other.userEl.token;
        int account = 10000;
        for (int gain : gains) {
            // Each submit carries the running balance: gains of 500 and -200 send 10500, then
            // 10300.
            account += gain;
            String balance = String.valueOf(account);
            OlderSupport.send(l -> ConnectionManager.getInstance().requestSimuSubmitScore(other.userEl.userId, balance, "0.00", gain, false, l));
        }
        CommuConst.token = mine;
    }

    /** The rank, opened from the simulation's home, once it shows that many players and the user's own place. */
    private SimulationSortNewActivity openRank(int players) {
        SimulationHomeActivity home = screens.open(Robolectric.buildActivity(SimulationHomeActivity.class));
        home.findViewById(R.id.btn_sort).performClick();
        SimulationSortNewActivity rank = screens.next(home, SimulationSortNewActivity.class);
        ListView list = (ListView) rank.findViewById(R.id.list_result);
        // The list has one header row plus one row per player; a filled own-place text marks the
        // load as finished.
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() == 1 + players && !text(rank, R.id.item_rank_number).isEmpty()));
        return rank;
    }

    /** A row of the rank (0 is its header), as made for the screen. */
    private static View row(SimulationSortNewActivity rank, int position) {
        ListView list = (ListView) rank.findViewById(R.id.list_result);
        // Each row is built fresh from the adapter without a recycled view, so it reflects the
        // adapter's current data even off screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The rank's rows: place, name, game money, likes. */
    private static List<String> rows(SimulationSortNewActivity rank) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < ((ListView) rank.findViewById(R.id.list_result)).getAdapter().getCount(); i++) {
            View row = row(rank, i);
            rows.add(((TextView) row.findViewById(R.id.item_num)).getText() + " " + ((TextView) row.findViewById(R.id.item_name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.item_user_score)).getText() + " " + ((TextView) row.findViewById(R.id.item_like_number)).getText());
        }
        return rows;
    }

    @Test
    public void theRankListsWhoPlayedUnderTheTopPlayerAndKeepsALike() {
        // The first account ends at 10300 and the second at 9700; the signed-in user has played
        // nothing and stays off the rank.
        playedElsewhere("13400008881", "老王", 500, -200);
        playedElsewhere("13400008882", "小李", -300);
        SimulationSortNewActivity rank = openRank(2);
        // The top player's name shows in the header once its data arrives.
        assertTrue(idleUntil(5000, () -> "老王".equals(text(rank, R.id.item_win_user_name))));
        assertEquals("未上榜", text(rank, R.id.item_rank_number));
        assertEquals(Arrays.asList("1 老王 10,300 0", "2 小李 9,700 0"), rows(rank));

        // Row 2 is the second player; liking it moves that count from 0 to 1 once the server
        // answers.
        row(rank, 2).findViewById(R.id.item_like_status).performClick();
        assertTrue(idleUntil(5000, () -> rows(rank).equals(Arrays.asList("1 老王 10,300 0", "2 小李 9,700 1"))));

        // opened again, the rank shows the like as the user's, and a second one is not sent
        SimulationSortNewActivity again = openRank(2);
        assertEquals(Arrays.asList("1 老王 10,300 0", "2 小李 9,700 1"), rows(again));
        ImageView liked = (ImageView) row(again, 2).findViewById(R.id.item_like_status);
        // The filled icon shows the server keeps this user's like across loads.
        assertEquals(R.mipmap.ic_like_s, shadowOf(liked.getDrawable()).getCreatedFromResId());
        liked.performClick();
        // A second like is refused on the device with a toast.
        assertEquals("已经点过赞了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayersPageShowsTheirGameMoneyAfterEachGameOfTheWeek() {
        playedElsewhere("13400008881", "老王", 500, -200);
        SimulationSortNewActivity rank = openRank(1);
        ((ListView) rank.findViewById(R.id.list_result)).performItemClick(null, 1, 0);
        SimulationUserInfoActivity page = screens.next(rank, SimulationUserInfoActivity.class);
        ViewGroup scores = (ViewGroup) page.findViewById(R.id.layout_scores);
        // Two score rows, one per game played this week, plus the page's own score text, mark the
        // load as done.
        assertTrue(idleUntil(5000, () -> scores.getChildCount() == 2 && !text(page, R.id.user_score).isEmpty()));
        String today = DateUtil.getDateTimeInMillis2(System.currentTimeMillis());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < scores.getChildCount(); i++)
            shown.add(((TextView) scores.getChildAt(i).findViewById(R.id.item_date)).getText() + " "
                    + ((TextView) scores.getChildAt(i).findViewById(R.id.item_score)).getText());
        // Both submits were made today, so every label shows today's date; the page lists the
        // balance after each game in order.
        assertEquals(Arrays.asList(today + " 10,500", today + " 10,300"), shown);
        assertEquals("第1名", text(page, R.id.user_rank));
        assertEquals("10,300", text(page, R.id.user_score));
    }

    /** Whether the page's background shows the colour in its middle. */
    private static boolean background(Activity page, int color) {
        Drawable shown = ((ImageView) page.findViewById(R.id.user_bg)).getDrawable();
        if (shown == null) return false;
        // The bounds are saved and restored so that drawing into the 40 by 40 bitmap leaves the
        // view's layout of the drawable as it was.
        Rect bounds = shown.copyBounds();
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 40, 40);
        shown.draw(new Canvas(drawn));
        shown.setBounds(bounds);
        // Only the centre pixel counts, so scaling or the edges of the shown picture don't matter.
        return drawn.getPixel(20, 20) == color;
    }

    /**
     * Native graphics are needed so PNG encoding, decoding and pixel reads work on real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheirOwnPageAUserChangesTheBackgroundPicture() throws Exception {
        int color = 0xFF2468AC;
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG becomes the device's photo library, which the picker lists.
        DevicePhotos.install(png.toByteArray());

        SimulationSortNewActivity rank = openRank(0);
        // The search area of the rank opens the user's own page.
        rank.findViewById(R.id.layout_search).performClick();
        SimulationUserInfoActivity mine = screens.next(rank, SimulationUserInfoActivity.class);
        mine.findViewById(R.id.user_bg).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(mine).getNextStartedActivityForResult();
        PhotoSingleActivity picker = screens.open(Robolectric.buildActivity(PhotoSingleActivity.class, toPicker.intent));
        assertTrue(idleUntil(5000, () -> picker.imageAdapter.getCount() == 2));
        ((GridView) picker.findViewById(ViewIds.child_grid)).performItemClick(null, 1, 1);
        // The picker's result is handed to the page that asked for it, keyed by the intent that
        // started the picker.
        shadowOf(mine).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(idleUntil(10000, () -> background(mine, color)));

        // opened again, the page reads the picture back
        rank.findViewById(R.id.layout_search).performClick();
        // A new page instance has to load the background from the server rather than reuse the
        // first page's view.
        SimulationUserInfoActivity again = screens.next(rank, SimulationUserInfoActivity.class);
        assertTrue(idleUntil(10000, () -> background(again, color)));
    }
}

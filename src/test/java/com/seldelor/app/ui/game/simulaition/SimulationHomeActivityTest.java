package com.seldelor.app.ui.game.simulaition;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.elements.AccountElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.game.player.GameSupport;
import com.telvavan.app.lib.utils.StringTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Simulation: a game costs a star (earned by sharing), runs to its result (9004) and its gain moves the game money and rank (7000, 7003). */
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
        assertTrue(idleUntil(5000, () -> "未上榜".equals(text(home, R.id.user_sort))));
        assertEquals("x 0", text(home, R.id.tv_star));

        // no star: no game
        home.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_alert).getVisibility());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // sharing to a QQ friend earns two stars
        home.findViewById(R.id.simulation_reward).performClick();
        screens.next(home, SimulationWebShareActivity.class);
        screens.built.get(screens.built.size() - 1).windowFocusChanged(true); // the share choice opens with the page
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.qq_hy_layout).performClick();
        screens.built.remove(screens.built.size() - 1).pause().stop().destroy();
        screens.built.get(0).pause().resume();
        assertEquals("x 2", text(home, R.id.tv_star));

        home.findViewById(R.id.btn_start).performClick();
        SimulationPlayerActivity player = screens.next(home, SimulationPlayerActivity.class);
        assertTrue(idleUntil(5000, () -> SqliteAccountObject.getInstance(app).getAccount(user.userId).useTimes < 2));
        GameSupport.playBestTrade(player);
        assertTrue(idleUntil(20000, () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_next) != null));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_exit).performClick();
        assertTrue(player.isFinishing());
        int gain = shadowOf(player).getResultIntent().getIntExtra("value", 0);
        assertTrue(gain != 0);

        shadowOf(home).receiveResult(player.getIntent(),
                shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(idleUntil(5000, () -> "周排名：第1名".equals(text(home, R.id.user_sort))));
        AccountElement account = SqliteAccountObject.getInstance(app).getAccount(user.userId);
        assertEquals(1, (int) account.useTimes);
        assertEquals(1, (int) account.totalTimes);
        assertEquals(10000.0 + gain, account.account, 0.001);
        assertEquals(StringTools.formatCash(String.valueOf(10000.0 + gain), 0), text(home, R.id.tv_account));
        assertEquals("x 1", text(home, R.id.tv_star));
    }
}

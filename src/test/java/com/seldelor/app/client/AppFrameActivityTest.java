/*
 * Drives the older program's launcher, AppFrameActivity, under Robolectric against a server that
 * OlderSupport resets before each test. Each screen is built from the intent its predecessor
 * recorded, through next, which skips intents with no component such as permission prompts. Each
 * built screen is kept in OlderScreens so that tearDown can destroy them all before the server
 * stops. The tests cover a first run that seeds lessons and symbols and goes through guide and
 * login to the home tabs and friends sync, and later runs that refresh symbols and then resume or
 * drop a session. Others cover the symbol-check date, an offline start, the device id on
 * permission grant, the sign-in timer and stopping location.
 */
package com.seldelor.app.client;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteLessonObject;
import com.seldelor.app.dbase.sqlite.SqliteStockSymbolObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.home.TabFourFragment;
import com.seldelor.app.ui.home.TabOneFragment;
import com.seldelor.app.ui.screen.user.UserLoginActivity;
import com.seldelor.app.utils.LocationUtil;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DeviceUtil;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stockapp.server.StandInServer;

/** The older program's start: splash (lessons and symbols), guide, login, home with its four tabs, the friends sync; later runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class AppFrameActivityTest {

    /**
     * One phone is used by every test; each test starts with a fresh server, so registering it
     * again causes no clash.
     */
    private static final String PHONE = "13700001111";

    private LazyApplication app;
    /**
     * Keeps every screen a test builds, in order, so that tearDown can destroy them.
     */
    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
    }

    /** The screens are closed as the system would, so their threads (the home banner's) end with the test. */
    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    /** The screen the given one opened, built from the intent it sent (the system's permission prompts are passed over). */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(idleUntil(5000, () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            // An intent with no component is an implicit one, such as a permission request; it is
            // taken off the queue so that the next peek sees the following intent.
            if (i != null && i.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        }));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when a different screen was started, rather than building the wrong
        // class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return screens.open(Robolectric.buildActivity(screen, intent));
    }

    @Test
    public void firstRunSeedsTheTablesAndGoesThroughGuideAndLoginToTheHomeTabs() {
        AppFrameActivity frame = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        // Robolectric only records startService, so the services the launcher asked for are
        // created here, after the frame is set up.
        OlderSupport.startServices();
        FlashGuideActivity guide = next(frame, FlashGuideActivity.class);
        // The first run is expected to seed exactly 63 lessons and a symbol table in which this
        // stock name resolves to B600519; both are polled because they fill asynchronously.
        assertTrue(idleUntil(5000, () -> SqliteLessonObject.getInstance(app).selectAll().size() == 63));
        assertTrue(idleUntil(5000, () -> !SqliteStockSymbolObject.getInstance(app).match("贵州茅台").isEmpty()));
        assertEquals("B600519", SqliteStockSymbolObject.getInstance(app).match("贵州茅台").get(0).code);
        // The stored version code marks the guide as seen at this version, which is what
        // startedBefore sets up for later runs.
        assertEquals(String.valueOf(DeviceUtil.getVersionCode(app)), app.getDBMrg().getValue("VerCode_Pre"));

        ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
        // Jumps to the fourth page without animation; that page's view carries tag 3, and clicking
        // it leaves the guide.
        pager.setCurrentItem(3, false);
        pager.findViewWithTag(3).performClick();
        UserLoginActivity login = next(guide, UserLoginActivity.class);

        // Registered only now, after the guide; registering does not sign the program in, so the
        // typed login below is the first sign-in.
        OlderSupport.register(PHONE, "secret1", "老张");
        ((EditText) login.findViewById(R.id.user_login_name)).setText(PHONE);
        ((EditText) login.findViewById(R.id.user_login_pwd)).setText("secret1");
        login.findViewById(R.id.btn_submit).performClick();
        MainFragmentActivity home = next(login, MainFragmentActivity.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabOneFragment);
        assertTrue(home.findViewById(R.id.layout_tab_1).isShown() && home.findViewById(R.id.layout_tab_2).isShown()
                && home.findViewById(R.id.layout_tab_3).isShown() && home.findViewById(R.id.layout_tab_4).isShown());

        // the friends sync the start began: the service account joins the friends, the activities arrive
        String userId = StandInServer.userId(PHONE);
        // The sync runs after login: the first activity is checked by name, and a friend row under
        // "100" must appear for this user with the expected nickname.
        assertTrue(idleUntil(5000, () -> !app.getActivityArr().isEmpty()));
        assertEquals("新手礼包", app.getActivityArr().get(0).mActivityName);
        assertTrue(idleUntil(5000, () -> !SqliteFriendsObject.getInstance(app).select(userId, "100").isEmpty()));
        assertEquals("#@!小牛仔", SqliteFriendsObject.getInstance(app).select(userId, "100").get(0).nickName);

        home.findViewById(R.id.layout_tab_4).performClick();
        // Gives the tab switch time to add the fourth fragment before it is looked for among all
        // fragments.
        TestSupport.idle(300);
        TabFourFragment me = (TabFourFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabFourFragment).findFirst().get();
        // The nickname shown is the one given at registration, which the tab fetches from the
        // server.
        assertTrue(idleUntil(5000, () -> "老张".equals(((TextView) me.getView().findViewById(R.id.user_nick)).getText().toString())));
    }

    @Test
    public void laterRunsRefreshTheSymbolsAndResumeTheSessionOnlyWhileTheServerKeepsIt() {
        // Signing in first and storing Install and VerCode_Pre makes this run look like a later
        // start with a session held.
        UserElement user = OlderSupport.signIn(PHONE, "secret1");
        app.getDBMrg().addParam("Install", "true");
        app.getDBMrg().addParam("VerCode_Pre", String.valueOf(DeviceUtil.getVersionCode(app)));
        app.getDBMrg().save();

        AppFrameActivity frame = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        // With the guide seen and a session held, the frame goes straight to home instead of
        // login.
        next(frame, MainFragmentActivity.class);
        assertEquals(user.userId, app.getUserElement().userId);
        assertTrue(idleUntil(5000, () -> !SqliteStockSymbolObject.getInstance(app).match("贵州茅台").isEmpty()));
        // The symbol refresh stamps today's date, in DateUtil's format, once it has run.
        assertEquals(DateUtil.toDateStr(Calendar.getInstance()), app.getDBMrg().getValue("Time_Symbol_Check"));

        // signed in on another device since: the server no longer knows this session
        OlderSupport.login(PHONE, "secret1");
        // Robolectric keeps one queue of started activities, so draining it through the
        // application keeps the home screen's starts from being read as the new frame's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen opened
        }
        AppFrameActivity again = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        // The server no longer knows the stored session, so the new frame sends the user to login.
        next(again, UserLoginActivity.class);
    }

    /** A later run counts today as checked only once the symbols it got are written. */
    @Test
    public void theSymbolCheckDateIsSavedOnlyOnceTheSymbolsAreWritten() {
        OlderSupport.startedBefore();
        String today = DateUtil.toDateStr(Calendar.getInstance());
        SqliteStockSymbolObject symbols = SqliteStockSymbolObject.getInstance(app);
        // The test relies on the symbol write synchronizing on this object: while the lock is
        // held, the check date must not yet be today.
        synchronized (symbols) { // the symbols are still being written
            AppFrameActivity frame = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
            next(frame, UserLoginActivity.class);
            assertNotEquals(today, app.getDBMrg().getValue("Time_Symbol_Check"));
        }
        assertTrue(idleUntil(5000, () -> today.equals(app.getDBMrg().getValue("Time_Symbol_Check"))));
    }

    /** Off line, a later run's failed symbol check opens the login screen once, when the start's timer does. */
    @Test
    public void aFailedSymbolCheckOpensTheLoginScreenOnce() {
        OlderSupport.startedBefore();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the program's connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppFrameActivity frame = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        next(frame, UserLoginActivity.class);
        // Leaves the launcher's timer 1.5 seconds to fire; the frame must start nothing more, so
        // login opens only once.
        TestSupport.idle(1500);
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    /** Granting the phone state permission stores the device id the sign-in requests send. */
    @Test
    public void grantingThePhoneStatePermissionStoresTheDeviceId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Reset so that the assertion can only pass if the permission callback writes the
        // ANDROID_ID value set above.
        CommuConst.IMIE = "";
        AppFrameActivity frame = screens.open(Robolectric.buildActivity(AppFrameActivity.class));
        frame.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("a1b2c3", CommuConst.IMIE);
    }

    /** Signing out ends the timer that signing in started. */
    @Test
    public void signingOutEndsTheSignInTimer() throws InterruptedException {
        OlderSupport.signIn(PHONE, "secret1");
        // The timer is a private field read by reflection; it must be the thread that signing in
        // started.
        Thread timer = ReflectionHelpers.getField(app, "timer");
        app.disconnect();
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    /** Stopping the location tracking starts no location client. */
    @Test
    public void stopLocationStartsNoLocationClient() {
        // Clearing the singleton makes getInstance build a new LocationUtil, so no client is left
        // over from an earlier test.
        ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
        app.locationUtil = LocationUtil.getInstance(app);
        app.stopLocation();
        // mLocClient is private and read by reflection; it must still be null after stopLocation.
        assertNull(ReflectionHelpers.getField(app.locationUtil, "mLocClient"));
    }
}

/*
 * Drives the application's response to IM connection status changes through to a fresh sign-in.
 * imReports reaches the listener the Application set on the IM client by reflection and calls it
 * directly. A network loss must leave the session alone, while being kicked off must set the
 * logged-out flag, turn auto-login off in the settings store and start the prompt screen. The test
 * then builds that prompt and follows the started screens through the frame and the login form
 * into home, where the flag and the setting are restored.
 */
package com.seldelor.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.screen.user.UserLoginActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** When the IM reports the account signed in on another device, the program asks to sign in again, and starts over into its own home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class TransparentReLoginActivityTest {

    private LazyApplication app;
    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        OlderSupport.startedBefore();
        // The login form is later expected to show this phone prefilled and to accept this
        // password.
        OlderSupport.signIn("13300006666", "secret1");
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    /** What the IM client reports to the listener the Application set on it. */
    private static void imReports(ConnectionStatus status) throws Exception {
        // The listener lives in a private static field, so it is read with a null receiver; a
        // NoSuchFieldException here means the field name no longer matches.
        Field f = RongIMClient.class.getDeclaredField("sConnectionStatusListener");
        f.setAccessible(true);
        ((RongIMClient.ConnectionStatusListener) f.get(null)).onChanged(status);
    }

    @Test
    public void beingKickedOffAsksToSignInAgainIntoTheProgramsOwnHome() throws Exception {
        imReports(ConnectionStatus.NETWORK_UNAVAILABLE);
        // A network loss alone must queue no screen and leave auto-login on.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("true", app.getDBMrg().getValue("User_AutoLogin"));

        imReports(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        assertTrue(CommuConst.Login_Out);
        assertEquals("false", app.getDBMrg().getValue("User_AutoLogin"));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentReLoginActivity.class.getName(), prompt.getComponent().getClassName());

        // Built from the queued intent so the prompt gets exactly what the application sent.
        TransparentReLoginActivity screen = screens.open(Robolectric.buildActivity(TransparentReLoginActivity.class, prompt));
        screen.onBackPressed();
        // Back is swallowed: the prompt stays open until its button is pressed.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.login_again_goto).performClick();
        assertTrue(screen.isFinishing());
        // the older program starts over on the screens above its launcher: its launcher, its login, its home
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(screen).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The restart lands on the frame first, which then moves on to the login screen.
        AppFrameActivity frame = screens.next(screen, AppFrameActivity.class);
        UserLoginActivity login = screens.reached(frame, UserLoginActivity.class);
        assertEquals("13300006666", ((EditText) login.findViewById(R.id.user_login_name)).getText().toString());
        ((EditText) login.findViewById(R.id.user_login_pwd)).setText("secret1");
        login.findViewById(R.id.btn_submit).performClick();
        screens.reached(login, MainFragmentActivity.class);
        assertFalse(CommuConst.Login_Out);
        assertEquals("true", app.getDBMrg().getValue("User_AutoLogin"));
    }
}

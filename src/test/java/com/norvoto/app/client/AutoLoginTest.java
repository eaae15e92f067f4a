/*
 * Checks automatic sign-in on a later start of the main program. setUp runs a first start through
 * privacy consent and the guide so that later launchers go past both; each test then signs in with
 * TestSupport.signIn and starts AppFrameNewActivity again to see whether it goes home or to the
 * login screen. The result depends on the stored User_AutoLogin pref together with the server's
 * settings.auto.login.enable value, which StandInServer lets a test change between starts.
 */
package com.norvoto.app.client;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.popup.AppPrivacyActivity;
import com.norvoto.app.ui.screen.login.UserLoginBaseMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stockapp.server.StandInServer;

/** Auto-login on a later start: stored user, User_AutoLogin "true" and the server's autoLogin "0" → 2001 → 2015 → home. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private LazyApplication app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        // The first start: privacy consent, then the guide.
        AppFrameNewActivity first = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        // The for-result form gives the request intent, which receiveResult needs to deliver the
        // consent answer.
        ShadowActivity.IntentForResult privacy = shadowOf(first).getNextStartedActivityForResult();
        AppPrivacyActivity consent = Robolectric.buildActivity(AppPrivacyActivity.class, privacy.intent).setup().get();
        consent.findViewById(R.id.privacy_yes_01).performClick();
        shadowOf(first).receiveResult(privacy.intent, shadowOf(consent).getResultCode(), null);
        // Takes the privacy intent off the plain list of started screens, so the peek below sees
        // the screen that comes after it.
        shadowOf(first).getNextStartedActivity(); // the privacy screen
        assertTrue(idleUntil(10000, () -> FlashGuideActivity.class.getName().equals(nextScreen(first))));
        Robolectric.buildActivity(FlashGuideActivity.class).setup();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String nextScreen(Activity a) {
        // Peeks without removing, so the same screen can be read again once the wait ends.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the program again and returns the screen it goes on to. */
    private String laterStart() {
        // Drains every earlier start, so nextScreen on the new launcher can only return a screen
        // this start opened.
        while (shadowOf(app).getNextStartedActivity() != null) { } // forget the screens opened before
        AppFrameNewActivity start = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        assertTrue(idleUntil(10000, () -> nextScreen(start) != null));
        return nextScreen(start);
    }

    @Test
    public void aSignedInUserIsSignedInAgainOnTheNextStart() {
        String userId = TestSupport.signIn("13900000001", "secret1");
        assertEquals(HomeContainerActivity.class.getName(), laterStart());
        assertEquals(userId, app.getUserElement().userId);
        // The auto sign-in must leave the request token equal to the token stored in prefs.
        assertEquals(app.getPrefs().getValue("User_Token"), CommuConst.token);
    }

    @Test
    public void autoLoginNeedsTheStoredFlagAndTheServersSetting() {
        TestSupport.signIn("13900000002", "secret1");
        app.getPrefs().put("User_AutoLogin", "false");
        // Flushed so the stored flag is what the next launcher reads.
        app.getPrefs().flush();
        assertEquals(UserLoginBaseMapActivity.class.getName(), laterStart());

        app.getPrefs().put("User_AutoLogin", "true");
        app.getPrefs().flush();
        StandInServer.setting("settings.auto.login.enable", "1");
        // With the flag true but the server's setting at "1", the start still goes to login; only
        // with "0" does it go home, as the third start shows.
        assertEquals(UserLoginBaseMapActivity.class.getName(), laterStart());

        StandInServer.setting("settings.auto.login.enable", "0");
        assertEquals(HomeContainerActivity.class.getName(), laterStart());
    }
}

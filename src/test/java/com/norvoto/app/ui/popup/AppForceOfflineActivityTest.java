/*
 * Builds AppForceOfflineActivity over a signed-in home screen, using the same flags the push
 * receivers use, and taps its confirm button. The test then checks that auto-login is turned off
 * in the prefs, that both the home screen and the offline screen are finishing, and that
 * AppFrameNewActivity has been started.
 */
package com.norvoto.app.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forced offline (a push tells this session it was signed out): sign-out and a restart at the start. */
@RunWith(RobolectricTestRunner.class)
public class AppForceOfflineActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void confirmingSignsOutClosesTheScreensAndRestartsAtTheStart() {
        HomeContainerActivity home = SignedInHome.open("13900000003");
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();

        // As the push receivers open it.
        Intent pushed = new Intent(app, AppForceOfflineActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppForceOfflineActivity offline = Robolectric.buildActivity(AppForceOfflineActivity.class, pushed).setup().get();
        // Drains Robolectric's queue of started intents, so the final assertion sees only what the
        // confirm tap started.
        while (shadowOf(app).getNextStartedActivity() != null) { } // forget the screens opened before
        offline.findViewById(R.id.offline_ok).performClick();

        // Sign-out is recorded as "false" under User_AutoLogin in the application's prefs.
        assertEquals("false", app.getPrefs().getValue("User_AutoLogin"));
        // The home screen opened before the popup is closed as well, not only the popup itself.
        assertTrue(home.isFinishing());
        assertTrue(offline.isFinishing());
        assertEquals(AppFrameNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Exercises SoftSettingActivity for a signed-in user. The first test walks five rows in order. For
 * each it checks that the row has text, that its click starts the expected screen, and that the
 * started screen builds without finishing itself. It then follows the unregister screen into the
 * upload form and finally signs out, expecting auto-login off, the settings finishing and
 * AppFrameNewActivity started. The second test checks that the thread held in timerThread after
 * signing in ends once sign-out is clicked.
 */
package com.norvoto.app.ui.screen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftSettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void opensEachLinkedScreenAndSignsOut() {
        TestSupport.signIn("13800138011", "secret1");
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        // rows and screens are parallel arrays in which rows[i] must start screens[i], so
        // reordering one means reordering the other.
        int[] rows = {R.id.setting_about_layout, R.id.setting_bind_code_layout, R.id.setting_consume_layout,
                R.id.setting_qr_code_layout, R.id.setting_unregister_layout};
        Class<?>[] screens = {AboutUsActivity.class, UserBindCodeActivity.class, UserConsumeActivity.class,
                UserQRCodeActivity.class, UserUnregisterActivity.class};
        // Holds the last screen built, which is the unregister screen because it comes last in the
        // arrays; the code after the loop relies on that.
        Activity screen = null;
        for (int i = 0; i < rows.length; i++) {
            assertTrue(((TextView) settings.findViewById(rows[i])).getText().length() > 0); // a worded row
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass lets the Class<?> entry be passed to buildActivity. The click's own
            // intent is reused, so the screen gets whatever extras the settings row put in.
            screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            TestSupport.idle(300);
            // The screen must not have closed itself while it was created.
            assertFalse(screen.isFinishing());
        }
        // the unregister page leads to the form that sends the request
        screen.findViewById(R.id.unregister_create).performClick();
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(UserUnregisterUploadActivity.class, upload).setup().get().isFinishing());

        settings.findViewById(R.id.setting_logout_layout).performClick();
        TestSupport.idle(500);
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        // The preference is stored and read as the string "false", not a boolean.
        assertEquals("false", app.getPrefs().getValue("User_AutoLogin"));
        assertTrue(settings.isFinishing());
        Intent launcher = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.norvoto.app.client.AppFrameNewActivity", launcher.getComponent().getClassName());
    }

    /** Signing out ends the timer that signing in started. */
    @Test
    public void signingOutEndsTheSignInTimer() throws InterruptedException {
        TestSupport.signIn("13800138012", "secret1");
        // The thread is read right after signing in, before the settings screen exists.
        Thread timer = ((LazyApplication) RuntimeEnvironment.getApplication()).timerThread;
        Robolectric.buildActivity(SoftSettingActivity.class).setup().get().findViewById(R.id.setting_logout_layout).performClick();
        // join waits at most two seconds, and isAlive then tells whether the thread ended within
        // that time.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}

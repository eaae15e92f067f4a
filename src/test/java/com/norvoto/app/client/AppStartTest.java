/*
 * Exercises the main program's launcher AppFrameNewActivity against a fresh StandInServer in each
 * test. It must ask for privacy consent through a screen started for a result, open the guide on a
 * first start and fill the symbol table, record the symbol check date only after the symbols are
 * written, finish when consent is not given, and go straight to login once the guide has run. No
 * screen is really shown; each test reads what an activity started from its Robolectric shadow and
 * feeds results back by hand.
 */
package com.norvoto.app.client;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.dbase.DBaseManager;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.ui.popup.AppPrivacyActivity;
import com.norvoto.app.ui.screen.login.UserLoginBaseMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main program's start: privacy consent, the guide once, the symbol table, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** Waits for the next screen the program opens, and takes it off the list of started screens. */
    private static String awaitNextScreen(Activity a) {
        // A one-element array, since the lambda may only capture effectively final locals; it
        // carries the class name out of the polling condition.
        String[] next = new String[1];
        idleUntil(10000, () -> {
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // reported once; after 10 seconds with nothing started the method returns null.
            Intent i = shadowOf(a).getNextStartedActivity();
            next[0] = i == null ? null : i.getComponent().getClassName();
            return next[0] != null;
        });
        return next[0];
    }

    /** Starts the launcher and agrees on the privacy screen when it asks; returns the launcher. */
    private static AppFrameNewActivity startAndAgree() {
        AppFrameNewActivity frame = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        // setup has already run the launcher's create, start and resume, by which point the
        // privacy screen must have been requested.
        Intent privacy = shadowOf(frame).getNextStartedActivity();
        assertEquals(AppPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        AppPrivacyActivity screen = Robolectric.buildActivity(AppPrivacyActivity.class, privacy).setup().get();
        screen.findViewById(R.id.privacy_yes_01).performClick();
        // Tapping privacy_yes_01 sets result code 512, which is then handed to the launcher as a
        // returning screen's result would be.
        assertEquals(512, shadowOf(screen).getResultCode());
        shadowOf(frame).receiveResult(privacy, shadowOf(screen).getResultCode(), null);
        return frame;
    }

    @Test
    public void firstStartAsksConsentShowsTheGuideAndStoresTheSymbols() {
        AppFrameNewActivity frame = startAndAgree();
        assertEquals(FlashGuideActivity.class.getName(), awaitNextScreen(frame));
        assertTrue(idleUntil(10000, () -> SqliteStockSymbolObject.getInstance(frame).find("sh600000") != null));
    }

    @Test
    public void theSymbolCheckDateIsRecordedOnlyOnceTheSymbolsAreWritten() {
        AppFrameNewActivity frame = startAndAgree();
        DBaseManager prefs = ((LazyApplication) frame.getApplication()).getDBMrg();
        SqliteStockSymbolObject symbols = SqliteStockSymbolObject.getInstance(frame);
        synchronized (symbols) { // holds the symbol writer back, as a slow insert or a killed process would
            // While this monitor is held, the date must stay unset for 3 seconds; once it is
            // released, both the date and the row sh600000 must appear within 10 seconds.
            assertFalse(idleUntil(3000, () -> prefs.getValue("Time_Symbol_Check", null) != null));
        }
        assertTrue(idleUntil(10000, () -> prefs.getValue("Time_Symbol_Check", null) != null));
        assertNotNull(symbols.find("sh600000"));
    }

    @Test
    public void closingThePrivacyScreenEndsTheStart() {
        AppFrameNewActivity frame = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        // Answers the consent request with result code 409 instead of the 512 that agreeing gives;
        // the launcher must finish and then open nothing during 2 seconds of idling.
        shadowOf(frame).receiveResult(shadowOf(frame).getNextStartedActivity(), 409, null);
        assertTrue(frame.isFinishing());
        idle(2000);
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void afterTheGuideALaterStartGoesStraightToLogin() {
        AppFrameNewActivity first = startAndAgree();
        assertEquals(FlashGuideActivity.class.getName(), awaitNextScreen(first));
        // Running the guide screen once is what lets the second launcher go to the login screen
        // without the guide.
        Robolectric.buildActivity(FlashGuideActivity.class).setup();

        AppFrameNewActivity second = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        assertEquals(UserLoginBaseMapActivity.class.getName(), awaitNextScreen(second));
    }
}

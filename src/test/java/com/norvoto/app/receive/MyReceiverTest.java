/*
 * Drives MyReceiver directly with JPush custom-message broadcasts built in push, then checks the
 * results through Robolectric: the toast notice it shows, the activity a tap on that notice
 * starts, and the flags it writes to PrefStore. Every test signs in before pushing, because the
 * forced-logout case compares the pushed token with the session token of that sign-in. Type codes
 * choose the outcome: 10, 20, 40 and 60 open the pay, robot, forecast and message-center screens,
 * 0 forces offline, 50 marks the card dots, and an unrouted value such as 99 marks the message
 * dot.
 */
package com.norvoto.app.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import app.config.MarketConfig;
import app.model.rank.Forecast;
import app.model.rank.Robot;
import app.storage.prefs.PrefStore;

import cn.jpush.android.api.JPushInterface;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppForceOfflineActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * Robolectric's application for the current test, fetched again in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        // The server is started before each test and stopped after it, so no test leaves it
        // running for the next.
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** A JPush custom message as the SDK broadcasts it: the JSON {type, from} in EXTRA_EXTRA. */
    private void push(String type, String from) {
        // The extra is built by plain concatenation with no escaping, so type and from must hold
        // no quotes or backslashes; every caller passes digits and plain identifiers.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"from\":\"" + from + "\"}")
                .putExtra(JPushInterface.EXTRA_TITLE, "通知")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "消息内容");
        // onReceive is called on the test thread rather than through sendBroadcast, so its effects
        // can be checked as soon as push returns.
        new MyReceiver().onReceive(app, intent);
    }

    /**
     * Looks up PrefStore again for the current application on each call and returns the stored
     * string, such as "true" or "false".
     */
    private static String pref(String key) {
        return PrefStore.getInstance(RuntimeEnvironment.getApplication()).getValue(key);
    }

    @Test
    public void theNoticeOfEachRoutedTypeOpensItsScreen() {
        TestSupport.signIn("13800138201", "secret1");
        // types and screens are parallel arrays: index i pairs a type code with the activity its
        // notice must open, and the from value "x" + i travels with it.
        String[] types = {"10", "20", "40", "60"};
        Class<?>[] screens = {PayWebActivity.class, RobotInfoActivity.class, ForecastDetailsActivity.class, MessageCenterActivity.class};
        Intent[] opened = new Intent[types.length];
        for (int i = 0; i < types.length; i++) {
            // Reset before each push so that getLatestToast returns this type's notice and not the
            // previous one.
            ShadowToast.reset();
            push(types[i], "x" + i);
            Toast notice = ShadowToast.getLatestToast();
            assertNotNull(types[i], notice);
            // Clicking the layout inside the toast's custom view is how a user taps the notice;
            // getNextStartedActivity then returns the intent that tap started.
            notice.getView().findViewById(R.id.notify_message_layout).performClick();
            opened[i] = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
            // Building and setting up the target screen with that exact intent checks that it can
            // be created from the extras the receiver put in.
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened[i]).setup().get());
            // Gives the started screen's background work 300 ms before the next round resets the
            // toasts.
            TestSupport.idle(300);
        }
        // Index 1 is type 20 with from "x1" and index 2 is type 40 with from "x2", so the receiver
        // has turned from into the robot id and the forecast id.
        assertEquals("x1", ((Robot) opened[1].getSerializableExtra("robot")).robotId);
        assertEquals("x2", ((Forecast) opened[2].getSerializableExtra("forecastEl")).forecastId);
        // Routed types also raise the message dot.
        assertEquals("true", pref("App_Have_New_Message"));
    }

    /** Type 0 signs out only the session whose token it names; no notice is shown for it. */
    @Test
    public void aForcedLogoutAppliesOnlyToTheNamedSession() {
        TestSupport.signIn("13800138202", "secret1");
        ShadowToast.reset();
        // A token that is not this session's starts no activity.
        push("0", "another-session");
        assertNull(shadowOf(app).getNextStartedActivity());

        // MarketConfig.sessionToken holds the token of the sign-in above, so this push names the
        // current session.
        push("0", MarketConfig.sessionToken);
        Intent offline = shadowOf(app).getNextStartedActivity();
        assertEquals(AppForceOfflineActivity.class.getName(), offline.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((offline.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(ShadowToast.getLatestToast());
    }

    /** Card messages (50) only raise the card dots; other types raise the message dot, with a notice only for routed types. */
    @Test
    public void cardMessagesRaiseTheCardDotsAndOthersTheMessageDot() {
        TestSupport.signIn("13800138203", "secret1");
        PrefStore prefs = PrefStore.getInstance(app);
        // The message dot is cleared first so that "false" later shows type 50 left it alone and
        // "true" shows type 99 set it.
        prefs.put("App_Have_New_Message", "false");
        prefs.flush();
        ShadowToast.reset();

        push("50", "t1");
        assertEquals("true", pref("App_Have_New_Card_Message"));
        assertEquals("true", pref("App_Have_New_Card_Message_Home"));
        assertEquals("false", pref("App_Have_New_Message"));
        assertNull(ShadowToast.getLatestToast());

        // An unrouted type with an empty from still raises the message dot but shows no notice.
        push("99", "");
        assertEquals("true", pref("App_Have_New_Message"));
        assertNull(ShadowToast.getLatestToast());
    }
}

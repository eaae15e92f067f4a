/*
 * Exercises PushMessageReceiver, whose onMessage receives a JPush CustomMessage. Most tests call
 * onMessage on a separate daemon thread as the SDK would, and one sends a real broadcast through
 * the manifest. The notice appears asynchronously, so tests poll with TestSupport.idleUntil for a
 * toast that has a custom view, then click it and read the activity it started. The route codes
 * here are 11, 31, 41 and 60; flags are read through DBaseManager, and the session token comes
 * from CommuConst. The last test adds the notice's view to the WindowManager and removes it again,
 * and checks that the SDK thread then ends.
 */
package com.norvoto.app.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.model.rank.Forecast;
import app.model.rank.Robot;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.R;
import com.norvoto.app.dbase.DBaseManager;
import com.norvoto.app.network.CommuConst;
import com.norvoto.app.ui.html.PayWebActivity;
import com.norvoto.app.ui.popup.AppForceOfflineActivity;
import com.norvoto.app.ui.screen.robot.RobotInfoActivity;
import com.norvoto.app.ui.screen.user.ForecastDetailsActivity;
import com.norvoto.app.ui.screen.user.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * A custom message as the JPush SDK delivers it: on the SDK's own thread, which the receiver
     * turns into a looper thread to show its notice (it then stays in Looper.loop() until the notice is gone).
     */
    private Thread push(String type, String from) {
        CustomMessage message = new CustomMessage();
        message.title = "通知";
        message.message = "消息内容";
        // The same unescaped JSON shape as the broadcast extra, so callers pass only plain values.
        message.extra = "{\"type\":\"" + type + "\",\"from\":\"" + from + "\"}";
        // Calling onMessage on the test thread would hold the test inside Looper.loop(), so it
        // gets a thread of its own.
        Thread sdk = new Thread(() -> new PushMessageReceiver().onMessage(app, message));
        // Daemon, so a thread still looping on a notice that never hides cannot keep the JVM alive
        // after the tests.
        sdk.setDaemon(true);
        sdk.start();
        // The thread is returned so that callers can join it when no notice is expected, or watch
        // it end once the notice is gone.
        return sdk;
    }

    /** The notice: the shown toast with a view (a request still running from an earlier test may toast its failure as text); null when none. */
    private Toast notice() {
        // getShownToasts holds every toast since the last ShadowToast.reset, in order, which is
        // why the routing loop resets before each push.
        return shadowOf(app).getShownToasts().stream().filter(t -> t.getView() != null).findFirst().orElse(null);
    }

    @Test
    public void theNoticeOfEachRoutedTypeOpensItsScreen() {
        TestSupport.signIn("13800138211", "secret1");
        String[] types = {"11", "31", "41", "60"};
        Class<?>[] screens = {PayWebActivity.class, RobotInfoActivity.class, ForecastDetailsActivity.class, MessageCenterActivity.class};
        Intent[] opened = new Intent[types.length];
        for (int i = 0; i < types.length; i++) {
            // Without the reset, the previous round's notice would still be first in
            // getShownToasts and would be clicked again.
            ShadowToast.reset();
            push(types[i], "y" + i);
            // The type is the failure message, so a timeout names the push whose notice never
            // appeared.
            assertTrue(types[i], TestSupport.idleUntil(5000, () -> notice() != null));
            Toast notice = notice();
            notice.getView().findViewById(R.id.notify_message_layout).performClick();
            opened[i] = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertEquals("y1", ((Robot) opened[1].getSerializableExtra("robot")).robotId);
        assertEquals("y2", ((Forecast) opened[2].getSerializableExtra("forecastEl")).forecastId);
        // Routed types also store "true" under App_Have_New_Message in DBaseManager.
        assertEquals("true", DBaseManager.getInstance(app).getValue("App_Have_New_Message"));
    }

    /** Type 0 signs out only the session whose token it names; type 50 only raises the card dots, without a notice. */
    @Test
    public void forcedLogoutAndCardMessagesShowNoNotice() throws Exception {
        TestSupport.signIn("13800138212", "secret1");
        DBaseManager prefs = DBaseManager.getInstance(app);
        // Set to "false" and saved so that the final check shows type 50 leaves the message dot
        // untouched.
        prefs.addParam("App_Have_New_Message", "false");
        prefs.save();

        // Each join waits up to 5 s so the receiver has finished before the assertions read its
        // effects.
        push("0", "another-session").join(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        // CommuConst.token is the token of the sign-in above, so this push names the current
        // session.
        push("0", CommuConst.token).join(5000);
        assertEquals(AppForceOfflineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        push("50", "t1").join(5000);
        assertEquals("true", prefs.getValue("App_Have_New_Card_Message"));
        assertEquals("true", prefs.getValue("App_Have_New_Card_Message_Home"));
        assertEquals("false", prefs.getValue("App_Have_New_Message"));
        // 300 ms of idle gives a late notice time to show before the check that there is none.
        TestSupport.idle(300);
        assertNull(ShadowToast.getLatestToast());
    }

    /** A forecast push (type 41) as the SDK broadcasts it to the receiver the manifest registers for RECEIVE_MESSAGE. */
    @Test
    public void aBroadcastForecastPushShowsItsNoticeWhichOpensTheForecast() {
        TestSupport.signIn("13800138213", "secret1");
        // setPackage makes the broadcast explicit to this app so that it reaches the receiver
        // registered in the manifest.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m41").putExtra(JPushInterface.EXTRA_TITLE, "预测结果")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "你的预测已揭晓")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"41\",\"from\":\"f41\"}"));
        assertTrue(TestSupport.idleUntil(5000, () -> notice() != null));
        Toast notice = notice();
        // The notice's title view shows the broadcast's EXTRA_TITLE.
        assertEquals("预测结果", ((TextView) notice.getView().findViewById(R.id.notify_message_title)).getText().toString());
        notice.getView().findViewById(R.id.notify_message_layout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ForecastDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The from value "f41" becomes the forecast id.
        assertEquals("f41", ((Forecast) opened.getSerializableExtra("forecastEl")).forecastId);
    }

    /** Once the notice has shown and hidden (its window added and removed, as the system does), the SDK's thread returns. */
    @Test
    public void theSdkThreadReturnsOnceTheNoticeIsGone() throws Exception {
        TestSupport.signIn("13800138214", "secret1");
        Thread sdk = push("11", "y9");
        assertTrue(TestSupport.idleUntil(5000, () -> notice() != null));
        View view = notice().getView();
        WindowManager windows = app.getSystemService(WindowManager.class);
        // Robolectric does not attach toast views to a window itself, so adding and then removing
        // the view through WindowManager gives the notice a show and a hide.
        windows.addView(view, new WindowManager.LayoutParams());
        // Idle between the two steps so the attach is handled before the detach.
        TestSupport.idle(100);
        windows.removeView(view);
        TestSupport.idle(100);
        // The join is bounded: if the thread never leaves its loop, the isAlive check fails
        // instead of the test hanging.
        sdk.join(5000);
        assertFalse(sdk.isAlive());
    }
}

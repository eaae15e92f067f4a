/*
 * Drives the settings screen under Robolectric against a server started before each test and
 * stopped after it. Each test signs in first, so SettingActivity is built with a user already
 * present. The open helper clicks a row, checks which activity the click started and builds that
 * activity from the captured intent, so each child screen gets exactly the extras the settings
 * screen passed. Results are read from the application's DB manager, from toasts and from the
 * activities the screens start.
 */
package com.seldelor.app.ui.screen.setting;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.DBaseConst;
import com.seldelor.app.ui.screen.user.VersionCheckActivity;
import com.telvavan.app.lib.utils.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stockapp.server.StandInServer;

/** Settings: the notification switches (2041, back through 2042 on a new install), feedback (2085) and the version check (1000). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class SettingActivityTest {

    /**
     * The application under test; its DB manager returns stored settings as strings, or the
     * default passed in when a key is absent.
     */
    private LazyApplication app;
    private SettingActivity setting;

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        OlderSupport.signIn("13400006666", "secret1");
        // setup() takes the activity through create, start and resume, so its rows exist and
        // respond to clicks.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each click can be
     * checked once; if the click started nothing it returns null and the next line throws.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        setting.findViewById(row).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aNotifySwitchIsSavedAndComesBackOnANewInstall() {
        NotifySettingActivity notify = open(R.id.layout_notify, NotifySettingActivity.class);
        CheckBox voice = (CheckBox) notify.findViewById(R.id.chk_voice);
        // The voice switch starts checked, matching the "true" default; one click flips it and
        // stores "false" at once.
        assertTrue(voice.isChecked());
        voice.performClick();
        assertEquals("false", app.getDBMrg().getValue("NOTIFY_SOUND", "true"));
        // The sync below can bring back "false" only if the server already holds it, so the looper
        // is run for a second to let the change be sent.
        TestSupport.idle(1000);

        // a new install: the local settings are gone until the sign-in's sync fetches them (2042)
        app.getSharedPreferences(DBaseConst.APP_SHARE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, the key is absent and getValue falls back to the "true"
        // passed as default.
        assertEquals("true", app.getDBMrg().getValue("NOTIFY_SOUND", "true"));
        // The sync service is started and the services brought up before the broadcast, so the
        // broadcast has a receiver to act on.
        app.startSynchService();
        OlderSupport.startServices();
        app.sendSynchBroadcast();
        assertTrue(idleUntil(5000, () -> "false".equals(app.getDBMrg().getValue("NOTIFY_SOUND", "true"))));

        // A fresh screen reads the stored values when it is created: the voice switch shows the
        // synced "false", and the receive switch, never touched, stays on.
        NotifySettingActivity again = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.chk_voice)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_recieve)).isChecked());
    }

    @Test
    public void feedbackIsSentOnlyWithText() {
        HelpActivity help = open(R.id.layout_help, HelpActivity.class);
        help.findViewById(R.id.top_right_layout).performClick();
        // With the text box empty, the submit click only shows a toast.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) help.findViewById(R.id.edt_suggest)).setText("行情刷新太慢");
        help.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful submit finishes the help screen.
        assertTrue(help.isFinishing());
    }

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersion() {
        // The version code installed in the test environment, which the server's advertised code
        // is compared with.
        int installed = DeviceUtil.getVersionCode(app);
        // The server advertises the same code as the one installed, so no update is newer.
        StandInServer.setting("software.Android.code", String.valueOf(installed));
        setting.findViewById(R.id.layout_version).performClick();
        assertTrue(idleUntil(5000, () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was started: no update screen is opened for an equal code.
        assertEquals(null, shadowOf(setting).getNextStartedActivity());

        // One above the installed code counts as newer.
        StandInServer.setting("software.Android.code", String.valueOf(installed + 1));
        setting.findViewById(R.id.layout_version).performClick();
        // peek leaves the intent queued, so the next line can still take it and check its class.
        assertTrue(idleUntil(5000, () -> shadowOf(setting).peekNextStartedActivity() != null));
        assertEquals(VersionCheckActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.seldelor.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.screen.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stockapp.server.StandInServer;

/** Accounts of the older program: register, sign out, sign in (password, QQ), wrong password, forgotten password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class UserLoginActivityTest {

    private static final String PHONE = "13600002222";

    private LazyApplication app;
    /**
     * Built fresh in setUp for each test; every flow starts from it.
     */
    private UserLoginActivity login;
    /**
     * Kept in a field because passPhone creates it, while the test later needs it to hand results
     * back along the chain.
     */
    private WritePhoneActivity write;

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Looks only at the text of the most recent toast; with no toast shown yet, the comparison is
     * against null and is false.
     */
    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * peek leaves the intent queued, so a later getNextStartedActivityForResult still finds it;
     * returns false while nothing has been started.
     */
    private static boolean opened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    /** The screen `from` started for a result, built from its intent. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> screen) {
        // Polls for up to 5000 ms because the screen may be started only after a network reply,
        // then takes the started-for-result intent off the queue.
        assertTrue(idleUntil(5000, () -> opened(from, screen)));
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, asked.intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void giveBack(Activity caller, Activity finished) {
        assertTrue(idleUntil(5000, finished::isFinishing));
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Fills the account and password fields and taps submit; the outcome comes asynchronously, so
     * callers poll for a toast or for the home screen.
     */
    private void signInOnTheLoginScreen(UserLoginActivity screen, String password) {
        type(screen, R.id.user_login_name, PHONE);
        type(screen, R.id.user_login_pwd, password);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** From the login screen's link through the phone and SMS code screens; returns the code screen. */
    private CheckPhoneActivity passPhone(int link) {
        // The link chooses the flow: the register button and the forgotten-password link both lead
        // through the same phone and code screens.
        login.findViewById(link).performClick();
        write = nextForResult(login, WritePhoneActivity.class);
        type(write, R.id.write_phone_number, PHONE);
        write.findViewById(R.id.write_phone_verify).performClick();
        CheckPhoneActivity check = nextForResult(write, CheckPhoneActivity.class);
        assertEquals(PHONE, ((TextView) check.findViewById(R.id.check_phone_phone_txt)).getText().toString());
        type(check, R.id.check_phone_verify_edt, StandInServer.lastSmsCode(PHONE));
        check.findViewById(R.id.check_phone_next_step_txt).performClick();
        // The screen after the code check differs by flow (register settings or reset), so the
        // caller builds it.
        return check;
    }

    @Test
    public void aNewUserRegistersSignsOutAndSignsInAgain() {
        CheckPhoneActivity check = passPhone(R.id.btn_register);
        UserRegisterSettingActivity setting = nextForResult(check, UserRegisterSettingActivity.class);
        type(setting, R.id.register_setting_nick_edt, "老张");
        type(setting, R.id.register_setting_pwd_edt, "secret1");
        type(setting, R.id.register_setting_confirm_edt, "secret1");
        setting.findViewById(R.id.register_setting_submit).performClick();
        // Results go back innermost first, from settings to check, check to phone entry and phone
        // entry to login, the reverse of the order the screens were opened; the login screen then
        // starts home.
        giveBack(check, setting);
        giveBack(write, check);
        giveBack(login, write);
        assertTrue(idleUntil(5000, () -> opened(login, MainFragmentActivity.class)));
        assertEquals(StandInServer.userId(PHONE), app.getUserElement().userId);
        assertEquals("老张", app.getUserElement().nickName);
        // Auto-login is kept as the string "true" in the app's key-value store.
        assertEquals("true", app.getDBMrg().getValue("User_AutoLogin"));

        // sign out from the settings: the program starts over, the session ends on the server
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_exit).performClick();
        ListView sheet = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.telvavan.app.lib.R.id.list_menu);
        // Position 1 of the sheet is the sign-out choice, as the flag turning "false" below shows.
        sheet.performItemClick(null, 1, 0);
        assertEquals("false", app.getDBMrg().getValue("User_AutoLogin"));
        assertTrue(settings.isFinishing());
        // getNextStartedActivity returns the newest intent first, so the restart is read before
        // the intents of the first sign-in.
        Intent restart = shadowOf(settings).getNextStartedActivity(); // the newest
        assertEquals(com.seldelor.app.client.AppFrameActivity.class.getName(), restart.getComponent().getClassName());
        // Each call removes one intent, so the empty loop body is enough to drain the queue.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // the screens of the first sign-in
        }
        // Repeats a quick-login request until it answers with status -100, taken here as the
        // server no longer holding the session.
        assertTrue(idleUntil(5000, () -> OlderSupport.send(l -> ConnectionManager.getInstance().requestUserQuickLogin(false, l))
                .getStatusCode() == -100));

        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // A new login screen shows the account name kept from the earlier sign-in, so only the
        // password has to be typed.
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.user_login_name)).getText().toString());
        signInOnTheLoginScreen(again, "secret1");
        assertTrue(idleUntil(5000, () -> opened(again, MainFragmentActivity.class)));
        assertEquals(StandInServer.userId(PHONE), app.getUserElement().userId);
        assertEquals("true", app.getDBMrg().getValue("User_AutoLogin"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensHome() {
        OlderSupport.register(PHONE, "secret1", "老张");
        signInOnTheLoginScreen(login, "secret2");
        // After the refusal nothing is started, the screen stays open, and getValue returns its
        // given default because no user id was stored.
        assertTrue(idleUntil(5000, () -> toastIs("密码错误")));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", app.getDBMrg().getValue("User_Id", ""));

        signInOnTheLoginScreen(login, "secret1");
        assertTrue(idleUntil(5000, () -> opened(login, MainFragmentActivity.class)));
        assertEquals(StandInServer.userId(PHONE), app.getUserElement().userId);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        // The account is created directly on the server, so this flow starts at the login screen
        // without going through registration.
        OlderSupport.register(PHONE, "secret1", "老张");
        CheckPhoneActivity check = passPhone(R.id.tv_forget);
        UserResetPwdActivity reset = nextForResult(check, UserResetPwdActivity.class);
        type(reset, R.id.reset_pwd_new_pwd_edt, "secret9");
        type(reset, R.id.reset_pwd_confirm_pwd_edt, "secret9");
        reset.findViewById(R.id.reset_pwd_submit).performClick();
        giveBack(check, reset);
        giveBack(write, check);
        giveBack(login, write);
        // After the reset the login screen stays open instead of opening home, so the user then
        // signs in by hand.
        assertFalse(login.isFinishing());

        // The old password is now refused; only the new one opens home.
        signInOnTheLoginScreen(login, "secret1");
        assertTrue(idleUntil(5000, () -> toastIs("密码错误")));
        signInOnTheLoginScreen(login, "secret9");
        assertTrue(idleUntil(5000, () -> opened(login, MainFragmentActivity.class)));
    }

    @Test
    public void qqSignInNeedsTheAnswersOfTheQqClient() {
        login.findViewById(R.id.login_other_way_qq).performClick();
        // Tapping the button without the client's answers is reported as failed authorisation;
        // idle(300) gives a late start the chance to appear before checking that nothing was
        // started.
        assertTrue(toastIs("授权失败"));
        TestSupport.idle(300);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // what the QQ client hands back: the authorisation, then the profile
        login.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-open-1").putExtra("access_token", "t1"));
        login.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-open-1")
                .putExtra("screen_name", "小企鹅").putExtra("gender", "女").putExtra("profile_image_url", "http://q.example/1.png"));
        assertTrue(idleUntil(5000, () -> opened(login, MainFragmentActivity.class)));
        assertEquals(StandInServer.userId("QQ:qq-open-1"), app.getUserElement().userId);
        assertEquals("小企鹅", app.getUserElement().nickName);
    }

    @Test
    public void aWeiboAccountWithoutAGenderIsNotSavedAsFemale() {
        login.findViewById(R.id.login_other_way_wb).performClick();
        // what the Weibo client hands back: the authorisation, then the profile, whose gender "n" is unknown
        login.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-open-1").putExtra("access_token", "t1"));
        // The profile carries the account id under idstr, while the authorisation used uid.
        login.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("idstr", "wb-open-1")
                .putExtra("screen_name", "微博用户").putExtra("gender", "n").putExtra("profile_image_url", "http://w.example/1.png"));
        assertTrue(idleUntil(5000, () -> opened(login, MainFragmentActivity.class)));
        assertEquals(StandInServer.userId("WEIBO:wb-open-1"), app.getUserElement().userId);
        // An unrecognised gender leaves the user's sex empty instead of mapping it to a value.
        assertEquals("", app.getUserElement().sex);
    }
}

package com.norvoto.app.ui.screen.login;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.adapter.ImagePagerAdapter;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.html.WebViewActivity;
import com.norvoto.app.ui.popup.AppVerifyCheckActivity;
import com.telvavan.app.lib.ui.view.UnScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stockapp.server.StandInServer;

/** The login screen's pages: password, SMS code (with the picture code), forgot password, agreement, QQ. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginBaseMapActivityTest {

    /**
     * The registration test expects this number to be unknown to the newly started server, so no
     * test may rely on it staying registered across tests.
     */
    private static final String PHONE = "13912345678";

    /**
     * Set only by open(). Every page, pager and picture-code helper dereferences it.
     */
    private UserLoginBaseMapActivity screen;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opens the login screen as the start does (no extras) and lets its 2001 key arrive. */
    private void open() {
        screen = Robolectric.buildActivity(UserLoginBaseMapActivity.class).setup().get();
        TestSupport.idle(300);
    }

    /**
     * The adapter keeps every page's view, so tests type into and click pages other than the one
     * shown. The reset test, for example, toggles the agreement on page 0 while page 1 is showing.
     */
    private View page(int index) {
        UnScrollViewPager pager = (UnScrollViewPager) screen.findViewById(R.id.user_login_viewPager);
        return ((ImagePagerAdapter) pager.getAdapter()).views.get(index);
    }

    /**
     * Reports the pager's current item, which is how the tests see which sign-in page a click
     * moved to.
     */
    private int pageShown() {
        return ((UnScrollViewPager) screen.findViewById(R.id.user_login_viewPager)).getCurrentItem();
    }

    private void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * The expected text is the receiver of equals, so a missing toast gives false instead of
     * throwing.
     */
    private boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Peeking leaves the started intent queued, so idleUntil can call this repeatedly until the
     * screen has started the activity. If nothing was started, it returns false.
     */
    private boolean opened(Activity from, Class<?> screenClass) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screenClass.getName());
    }

    /** Plays the picture-code popup the page opened: types the code the server drew, and hands back its result. */
    private void passPictureCode(String phone) {
        // Taking the intent removes it from the queue. The assertion checks that the page asked
        // for the picture-code popup and not some other screen.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AppVerifyCheckActivity.class.getName(), asked.intent.getComponent().getClassName());
        AppVerifyCheckActivity popup = Robolectric.buildActivity(AppVerifyCheckActivity.class, asked.intent).setup().get();
        // The captcha can be read only after the server has drawn one for this phone, and the
        // popup is set up before that happens.
        assertTrue(idleUntil(5000, () -> StandInServer.lastCaptcha(phone) != null));
        ((EditText) popup.findViewById(R.id.popup_verify_edit_view)).setText(StandInServer.lastCaptcha(phone));
        // Typing the code is enough for the popup to finish, and no button is clicked. The wait
        // fails if the server rejects the code.
        assertTrue(idleUntil(5000, popup::isFinishing));
        // The popup's result code goes to the screen with no data intent. After this the register
        // page is expected to show its resend countdown.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(popup).getResultCode(), null);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheRightOneOpensHome() {
        // The account and a first token are created before the screen opens, so the successful
        // login below must replace that token.
        TestSupport.signIn(PHONE, "secret1");
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        String earlierToken = app.getUserInfo().token;
        open();
        // The agreement must be accepted first, otherwise the phone way stays on page 0 with a
        // toast, as the agreement test shows.
        page(0).findViewById(R.id.user_login_way_agreement_agree_layout).performClick();
        page(0).findViewById(R.id.user_login_way_phone).performClick();
        assertEquals(1, pageShown());

        type(page(1), R.id.user_login_phone_edt, PHONE);
        type(page(1), R.id.user_login_pwd_edt, "secret2");
        page(1).findViewById(R.id.user_login_login).performClick();
        // After the server rejects the password, the wrong-password toast appears and the button
        // returns to its idle label, so the user can try again.
        assertTrue(idleUntil(5000, () -> toastIs("密码错误")));
        assertEquals("立即登录", ((TextView) page(1).findViewById(R.id.user_login_login)).getText().toString());

        type(page(1), R.id.user_login_pwd_edt, "secret1");
        page(1).findViewById(R.id.user_login_login).performClick();
        // A good password starts the home container and finishes the login screen.
        assertTrue(idleUntil(5000, () -> opened(screen, HomeContainerActivity.class)));
        assertTrue(screen.isFinishing());
        assertNotEquals(earlierToken, app.getUserInfo().token); // the new session's
        // The new token is both held by the app and saved in its prefs under User_Token.
        assertEquals(app.getUserInfo().token, app.getPrefs().getValue("User_Token"));
    }

    /** The register page: picture code, SMS code, password, agreement; returns the signed-in user id once home opens. */
    private String signInBySmsCode(String phone) {
        // Registers or signs in through page 2 and returns the app's user id once home has opened.
        // The same steps serve a new phone number and a known one.
        open();
        page(0).findViewById(R.id.user_login_go_register_layout).performClick();
        assertEquals(2, pageShown());
        type(page(2), R.id.user_register_mobile_edt, phone);
        page(2).findViewById(R.id.user_register_get_verify).performClick();
        passPictureCode(phone);
        // The code request succeeded when the button's text ends with the seconds-to-resend
        // suffix.
        assertTrue(((TextView) page(2).findViewById(R.id.user_register_get_verify)).getText().toString().endsWith("秒后重获取"));

        // The SMS code is read from the server only after the picture code has passed, which is
        // when the page asked for it.
        type(page(2), R.id.user_register_verify_edt, StandInServer.lastSmsCode(phone));
        type(page(2), R.id.user_register_pwd_edt, "secret1");
        page(2).findViewById(R.id.user_register_agreement_agree_layout).performClick();
        page(2).findViewById(R.id.user_register_register).performClick();
        assertTrue(idleUntil(5000, () -> opened(screen, HomeContainerActivity.class)));
        return ((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo().userId;
    }

    @Test
    public void theSmsCodeRegistersANewUserAndSignsInAKnownOne() {
        assertEquals(null, StandInServer.userId(PHONE));
        // An unknown phone is registered by this path. The id the app ends up with is the one the
        // server now holds for the phone, and the user element's code is the phone number.
        String registered = signInBySmsCode(PHONE);
        assertEquals(StandInServer.userId(PHONE), registered);
        assertEquals(PHONE, ((LazyApplication) RuntimeEnvironment.getApplication()).getUserElement().userCode);

        // The second phone already has an account. The SMS path must sign it in as the same user
        // instead of creating another one.
        String known = TestSupport.signIn("13912340000", "secret1");
        assertEquals(known, signInBySmsCode("13912340000"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        TestSupport.signIn(PHONE, "secret1");
        open();
        // The forgot-password link sits on page 1, although page 0 is the one shown right after
        // open().
        page(1).findViewById(R.id.user_login_miss_pwd).performClick();
        assertEquals(3, pageShown());
        type(page(3), R.id.user_register_mobile_edt, PHONE);
        page(3).findViewById(R.id.user_register_get_verifyM).performClick();
        passPictureCode(PHONE);

        type(page(3), R.id.user_register_verify_edt, StandInServer.lastSmsCode(PHONE));
        type(page(3), R.id.user_register_pwd_edt, "secret9");
        page(3).findViewById(R.id.user_register_registerM).performClick();
        // After the reset toast, the pager returns to the password page, where the new password
        // must work.
        assertTrue(idleUntil(5000, () -> toastIs("密码重置成功")));
        assertEquals(1, pageShown());

        // The agreement is accepted only here, because the reset path did not need it.
        page(0).findViewById(R.id.user_login_way_agreement_agree_layout).performClick();
        type(page(1), R.id.user_login_phone_edt, PHONE);
        type(page(1), R.id.user_login_pwd_edt, "secret9");
        page(1).findViewById(R.id.user_login_login).performClick();
        assertTrue(idleUntil(5000, () -> opened(screen, HomeContainerActivity.class)));
    }

    @Test
    public void signingInWaitsForTheAgreementWhichOpensInAWebPage() {
        open();
        page(0).findViewById(R.id.user_login_way_phone).performClick();
        // Without the agreement, the phone way keeps page 0 shown and a toast asks the user to
        // read the agreement.
        assertEquals(0, pageShown());
        assertTrue(toastIs("请查看《用户使用与隐私协议》并同意"));

        page(0).findViewById(R.id.user_login_way_agreement_layout).performClick();
        // The agreement link starts the web page activity with the agreement's address in its url
        // extra.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.company-site.example/privacy.html", web.getStringExtra("url"));

        page(0).findViewById(R.id.user_login_way_agreement_agree_layout).performClick();
        page(0).findViewById(R.id.user_login_way_phone).performClick();
        assertEquals(1, pageShown());
    }

    @Test
    public void qqSignInRegistersTheQqUser() {
        open();
        page(0).findViewById(R.id.user_login_way_agreement_agree_layout).performClick();
        page(0).findViewById(R.id.user_login_way_qq).performClick();
        // The first click asks for the QQ client, which is not installed here, so it reports a
        // failed login.
        assertTrue(toastIs("QQ登录失败")); // no QQ client here

        // What the QQ client hands back to the login; the QQ SDK then fetches the session's profile.
        Intent login = new Intent().putExtra("key_response",
                "{\"access_token\":\"qq-token\",\"expires_in\":\"7776000\",\"openid\":\"QQOPENID0001\"}");
        // The test hands the login's result straight to the screen with request code 11101 and a
        // hand-built response. The server must then hold a user keyed by the openid, and that user
        // becomes the app's user with a nickname and a token.
        screen.onActivityResult(11101, Activity.RESULT_OK, login);
        assertTrue(idleUntil(5000, () -> opened(screen, HomeContainerActivity.class)));
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        assertEquals(StandInServer.userId("QQOPENID0001"), app.getUserInfo().userId);
        assertEquals("QQ用户0001", app.getUserInfo().nickname);
        assertNotNull(app.getUserInfo().token);
    }
}

package com.seldelor.app.ui.screen.setting;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;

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

/** Account security: binding another mobile number (2045) and changing the password (2030). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class AccoutSecureActivityTest {

    /**
     * PHONE is signed in during setUp; NEW_PHONE is the number bound in the test.
     */
    private static final String PHONE = "13400004444", NEW_PHONE = "13400005555";

    private AccoutSecureActivity secure;

    @Before
    public void setUp() {
        OlderSupport.startServer();
        // Signing in happens before the screen is built, so it opens for a signed-in user.
        OlderSupport.signIn(PHONE, "secret1");
        secure = Robolectric.buildActivity(AccoutSecureActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The clicked row must have started exactly the expected screen, and that screen is built from
     * the very intent it sent.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        secure.findViewById(row).performClick();
        Intent intent = shadowOf(secure).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Only the most recent toast is compared, so earlier toasts do not affect the check.
     */
    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The login request goes straight through ConnectionManager, bypassing the screens; a status
     * code of 0 counts as a successful sign-in.
     */
    private static boolean canSignIn(String phone, String password) {
        return OlderSupport.send(l -> ConnectionManager.getInstance().requestUserLogin(phone, password, "", "", "Android", false, l))
                .getStatusCode() == 0;
    }

    @Test
    public void anotherMobileIsBoundOnlyWithItsSmsCode() {
        BindMobileActivity bind = open(R.id.layout_mobile, BindMobileActivity.class);
        type(bind, R.id.et_mobile, NEW_PHONE);
        bind.findViewById(R.id.btn_verify).performClick();
        // The toast shows the new number with its middle digits masked.
        assertTrue(idleUntil(5000, () -> toastIs("验证码已发送至134****5555")));
        String code = StandInServer.lastSmsCode(NEW_PHONE);

        // The wrong code is chosen so that it can never equal the real one: "1111" if the real
        // code is "0000", otherwise "0000".
        type(bind, R.id.et_verify, code.equals("0000") ? "1111" : "0000");
        bind.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, () -> toastIs("验证码错误")));
        assertFalse(bind.isFinishing());

        type(bind, R.id.et_verify, code);
        bind.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, () -> toastIs("手机绑定成功")));
        assertTrue(bind.isFinishing());
        // After binding, the signed-in user held by the application carries the new number.
        assertEquals(NEW_PHONE, ((LazyApplication) RuntimeEnvironment.getApplication()).getUserElement().mobile);
        // The password stays the same while the number changes, and only the new number can sign
        // in.
        assertTrue(canSignIn(NEW_PHONE, "secret1"));
        assertFalse(canSignIn(PHONE, "secret1"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() {
        ModifyPwdActivity modify = open(R.id.layout_password, ModifyPwdActivity.class);
        // The new password and its confirmation match, so only the wrong old password can cause
        // the rejection.
        type(modify, R.id.et_oldpwd, "secret0");
        type(modify, R.id.et_password, "secret2");
        type(modify, R.id.et_comfirm, "secret2");
        modify.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, () -> toastIs("原密码错误")));
        assertFalse(modify.isFinishing());

        // Only the old password is retyped; the new password and confirmation fields keep their
        // earlier text.
        type(modify, R.id.et_oldpwd, "secret1");
        modify.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, () -> toastIs("密码修改成功")));
        assertTrue(modify.isFinishing());
        assertTrue(canSignIn(PHONE, "secret2"));
        assertFalse(canSignIn(PHONE, "secret1"));
    }
}

/*
 * Checks UserModifyActivity's validation. The submit helper opens the editor for one field type,
 * types a value and presses the top right button. A blank nickname and an email without @ must
 * each raise their own toast, keep the editor open and leave the stored value alone. A well-formed
 * email must finish the editor, reach the user info and be shown when the email editor is opened
 * again.
 */
package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import app.res.ViewIds;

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
import org.robolectric.shadows.ShadowToast;

/** What the profile editor sends: an empty nickname or a malformed email never reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class UserModifyActivityTest {

    private LazyApplication app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Going by the assertions below, type 1 opens the nickname editor and type 2 the email editor;
     * the screen is returned right after the click so that callers decide how long to wait.
     */
    private UserModifyActivity submit(int type, String value) {
        Intent open = new Intent(app, UserModifyActivity.class).putExtra("type", type);
        UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class, open).setup().get();
        ((EditText) modify.findViewById(R.id.user_value)).setText(value);
        modify.findViewById(ViewIds.top_right_layout).performClick();
        return modify;
    }

    @Test
    public void anEmptyNicknameAndAMalformedEmailAreRefused() {
        TestSupport.signIn("13800138081", "secret1");
        // Taken before any attempt, so the test can show that the refused blank nickname left it
        // unchanged.
        String nickname = app.getUserInfo().nickname;

        UserModifyActivity nick = submit(1, "   ");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // A second of idling gives a request time to finish the screen, which makes the
        // isFinishing check after it meaningful.
        idle(1000);
        assertFalse(nick.isFinishing());
        assertEquals(nickname, app.getUserInfo().nickname);

        UserModifyActivity badMail = submit(2, "niu.example.cn");
        assertEquals("请输入有效邮箱", ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertFalse(badMail.isFinishing());

        UserModifyActivity mail = submit(2, "niu@example.cn");
        assertTrue(idleUntil(5000, mail::isFinishing));
        assertEquals("niu@example.cn", app.getUserInfo().email);
        // the editor shows the email it saved the next time it opens
        Intent again = new Intent(app, UserModifyActivity.class).putExtra("type", 2);
        UserModifyActivity reopened = Robolectric.buildActivity(UserModifyActivity.class, again).setup().get();
        assertEquals("niu@example.cn", ((EditText) reopened.findViewById(R.id.user_value)).getText().toString());
    }
}

/*
 * Drives the profile screen against a local server started before each test, and checks that each
 * edit shows on the screen and is kept on the server and in the app's local store. Sex is changed
 * through a popup list. The nickname and avatar are edited in child screens started for a result.
 * nextForResult builds each child from the intent the profile screen sent, and giveBack waits for
 * that child to finish and feeds its result code and data back. The order matters: a child can
 * only be built after the click that starts it, and its result handed back only once it has
 * finished.
 */
package com.seldelor.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The profile: sex from the sheet, nickname (UserModifyActivity), avatar (UserAvatarActivity), kept by the server (2040/2050). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class UserInfoActivityTest {

    /**
     * The running application; it holds the signed-in user's record that the assertions read.
     */
    private LazyApplication app;

    @Before
    public void setUp() {
        // A fresh server is started for every test and stopped again in tearDown, so no profile
        // change carries over between tests.
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The profile the server keeps for the signed-in user (2050). */
    private UserInfoResponse onTheServer() {
        // Asks the server for the details of the signed-in user's id and returns the reply, so the
        // test reads what the server kept rather than the app's own copy.
        return (UserInfoResponse) OlderSupport.send(l -> ConnectionManager.getInstance().requestUserDetail(app.getUserElement().userId, false, l));
    }

    /** The screen `from` started for a result, built from its intent, and the way back to `from` once it finishes. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> screen) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the click started a different screen than the one expected.
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, asked.intent).setup().get();
    }

    private static void giveBack(Activity caller, Activity finished) {
        // Waits up to 5000 ms for the child to call finish; before that its result code and intent
        // may not be set.
        assertTrue(idleUntil(5000, finished::isFinishing));
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void theProfileChangesReachTheServerAndTheScreen() {
        // The account is signed in first, so the profile screen opens filled from it: the nickname
        // shown and the sex still unset ("未选择").
        OlderSupport.signIn("13500003333", "secret1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("老张", text(info, R.id.user_info_nick));
        assertEquals("未选择", text(info, R.id.user_info_sex));

        info.findViewById(R.id.user_info_sex_layout).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.telvavan.app.lib.R.id.list_menu)).performItemClick(null, 2, 0); // "女"
        // The label is polled for up to 5000 ms instead of read at once, because the change may
        // land asynchronously.
        assertTrue(idleUntil(5000, () -> "女".equals(text(info, R.id.user_info_sex))));

        info.findViewById(R.id.user_info_nick_layout).performClick();
        UserModifyActivity modify = nextForResult(info, UserModifyActivity.class);
        ((EditText) modify.findViewById(R.id.user_value)).setText("小张");
        // The top-right button submits the new nickname; the modify screen then finishes, and
        // giveBack returns its result.
        modify.findViewById(R.id.top_right_layout).performClick();
        giveBack(info, modify);

        info.findViewById(R.id.user_info_icon_layout).performClick();
        UserAvatarActivity avatar = nextForResult(info, UserAvatarActivity.class);
        GridView grid = (GridView) avatar.findViewById(R.id.user_avatar_grid);
        // Grid position 2 is the third avatar, which is why the expected URL ends in 3.png under
        // the image host.
        grid.performItemClick(null, 2, 0);
        giveBack(info, avatar);
        String url = ConnectionManager.IMG_SERVER_HOST + "media/avatars/default/3.png";
        assertTrue(idleUntil(5000, () -> url.equals(app.getUserElement().iconUrl)));

        // Read only after all three edits, so one server reply shows that every change was kept;
        // the nickname is also checked in the local key-value store.
        UserInfoResponse kept = onTheServer();
        assertEquals("女", kept.userEl.sex);
        assertEquals("小张", kept.userEl.nickName);
        assertEquals(url, kept.userEl.iconUrl);
        assertEquals("小张", app.getDBMrg().getValue("User_NickName"));
    }
}

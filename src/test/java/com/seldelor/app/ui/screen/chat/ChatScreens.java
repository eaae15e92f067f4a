package com.seldelor.app.ui.screen.chat;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserRequestElement;
import com.seldelor.app.network.CommuConst;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.UserLoginResponse;
import com.seldelor.app.response.UserRequestResponse;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.home.TabThreeFragment;
import com.seldelor.app.ui.screen.user.UserLoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens one phone shows while its users take turns on it: sign-in, the friends tab, the screens each opens. */
final class ChatScreens {

    private final List<ActivityController<?>> open = new ArrayList<>();

    /** The program is in the foreground (its message listener asks the system). */
    ChatScreens() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainFragmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Closes the screens as the system would. */
    void closeAll() {
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).pause().stop().destroy();
        open.clear();
        TestSupport.idle(100);
    }

    <T extends Activity> T build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        open.add(controller);
        return controller.setup().get();
    }

    /** The screen `from` opened, built from the intent it sent (what it opened before, and permission prompts, are passed over). */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        return build(screen, OlderScreens.startedFrom(from, screen));
    }

    /** Signs in on the login screen (the screens of the user before are closed) and opens the friends tab. */
    TabThreeFragment signIn(String phone, String password) {
        closeAll();
        UserLoginActivity login = build(UserLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.user_login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.user_login_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        MainFragmentActivity home = next(login, MainFragmentActivity.class);
        home.findViewById(R.id.layout_tab_3).performClick();
        TestSupport.idle(200);
        return (TabThreeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabThreeFragment).findFirst().get();
    }

    /** The row of the friends tab's chat with userId, once it shows `unread` (and the name). */
    static int chatRow(TabThreeFragment tab, String userId, String name, int unread) {
        ListView list = (ListView) tab.getView().findViewById(R.id.list_records);
        int[] at = {-1};
        assertTrue(idleUntil(8000, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                MsgRecordElement rec = (MsgRecordElement) list.getAdapter().getItem(i);
                if (rec.userEl.userId.equals(userId) && rec.unread == unread) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        View row = list.getAdapter().getView(at[0], null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        assertEquals(unread == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.item_unread).getVisibility());
        if (unread > 0) assertEquals(String.valueOf(unread), ((TextView) row.findViewById(R.id.item_unread)).getText().toString());
        return at[0];
    }

    /** Opens a chat of the friends tab. */
    <T extends Activity> T openChat(TabThreeFragment tab, int row, Class<T> screen) {
        ((ListView) tab.getView().findViewById(R.id.list_records)).performItemClick(null, row, 0);
        return next(tab.getActivity(), screen);
    }

    /** `from` asks `to` to be friends and `to` agrees, each from their own device. */
    static void befriend(UserLoginResponse from, UserLoginResponse to) {
        CommuConst.token = from.userEl.token;
        OlderSupport.send(l -> ConnectionManager.getInstance().requestApplyRelation(from.userEl.userId, to.userEl.userId, "", false, l));
        CommuConst.token = to.userEl.token;
        UserRequestResponse asked = (UserRequestResponse) OlderSupport.send(l -> ConnectionManager.getInstance().requestApplyList(false, l));
        for (UserRequestElement r : asked.requestArr) {
            if (r.requestStatus.equals("000000")) {
                OlderSupport.send(l -> ConnectionManager.getInstance().requestAgreeRelation(r.requestId, false, l));
            }
        }
        CommuConst.token = "";
    }
}

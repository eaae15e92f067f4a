package com.dorsalin.game.engine.ui.client;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.ui.screen.user.UserLoginActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stockapp.server.StandInServer;

/**
 * The older program's start, run as the README says: builds its Application and launcher with the
 * stand-in server and records each screen under target/start/older/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = OlderStart.OldApp.class)
public class OlderStart {

    /** The older program's Application, with the kept app data put back before it starts. */
    public static class OldApp extends com.seldelor.app.client.LazyApplication {
        @Override
        public void onCreate() {
            StartScreens.AppData.restore(this, "older");
            StandInServer.start();
            super.onCreate();
        }
    }

    /** The account the start signs in with on the login screen (registered on the stand-in server first). */
    static final String PHONE = "13800000000", PASSWORD = "start123";

    @Test
    public void start() throws Exception {
        new StartScreens.Screens("older") {
            @Override
            void open(Class<? extends Activity> cls, Intent intent, int requestCode) throws IOException {
                OlderSupport.startServices(); // SynchFriendsService, which AppFrameActivity starts
                super.open(cls, intent, requestCode);
            }

            /** On the login screen, what a person does: types the phone and password and taps login. */
            @Override
            void act(Activity a) {
                if (a instanceof UserLoginActivity) {
                    if (StandInServer.userId(PHONE) == null) OlderSupport.register(PHONE, PASSWORD, "开局");
                    ((EditText) find(a, "user_login_name")).setText(PHONE);
                    ((EditText) find(a, "user_login_pwd")).setText(PASSWORD);
                    find(a, "btn_submit").performClick();
                    return;
                }
                super.act(a);
            }
        }.follow(com.seldelor.app.client.AppFrameActivity.class, 12);
        StartScreens.AppData.save(RuntimeEnvironment.getApplication(), "older");
    }
}

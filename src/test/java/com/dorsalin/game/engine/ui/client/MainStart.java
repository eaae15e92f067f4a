package com.dorsalin.game.engine.ui.client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stockapp.server.StandInServer;

/**
 * The main program's start, run as the README says: builds its Application and launcher with the
 * stand-in server and records each screen under target/start/main/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainStart.MainApp.class)
public class MainStart {

    /** The main program's Application, with the kept app data put back before it starts. */
    public static class MainApp extends com.norvoto.app.client.LazyApplication {
        @Override
        public void onCreate() {
            StartScreens.AppData.restore(this, "main");
            StandInServer.start();
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        new StartScreens.Screens("main").follow(com.norvoto.app.client.AppFrameNewActivity.class, 12);
        StartScreens.AppData.save(RuntimeEnvironment.getApplication(), "main");
    }
}

package com.seldelor.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.ui.home.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older program's home frame: the first tab's content is laid out within the window, above the worded tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class MainFragmentLayoutTest {

    private final OlderScreens screens = new OlderScreens();

    @Before
    public void setUp() {
        OlderSupport.startServer();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    @Test
    public void theHomeTabIsDrawnWithinTheWindow() {
        OlderSupport.signIn("13600004444", "secret1");
        MainFragmentActivity home = screens.open(Robolectric.buildActivity(MainFragmentActivity.class));
        TestSupport.idle(500);
        View content = home.findViewById(R.id.id_content), pager = content.findViewById(R.id.view_pager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        assertTrue(content.getHeight() > 0 && pager.getHeight() > 0);
        assertTrue(at[1] < home.getWindow().getDecorView().getHeight());
        assertEquals("首页", ((TextView) home.findViewById(R.id.tab_tv_1)).getText().toString());
        assertTrue(home.findViewById(R.id.layout_tab_1).getHeight() > 0);
    }
}

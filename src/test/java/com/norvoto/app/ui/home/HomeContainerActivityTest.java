/*
 * Opens HomeContainerActivity signed in through SignedInHome.open and inspects its fields
 * directly: tabLayouts, homeFragment and mineFragment. One test switches to the mine tab and
 * checks that its view fills the content area inside the window. Another checks that the user's
 * tags and maxExpired stay empty until StandInServer grants VIP and a freshly built home screen
 * loads them again. Each test signs in with a different phone number.
 */
package com.norvoto.app.ui.home;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.rank.UserInfo;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stockapp.server.StandInServer;

/** The home screen's frame: its four tabs, and the VIP services it loads for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeContainerActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void showsTheFourTabsAndSwitchesBetweenThem() {
        HomeContainerActivity home = SignedInHome.open("13800138010");
        // All four tab layouts must be visible.
        for (LinearLayout tab : home.tabLayouts) assertEquals(View.VISIBLE, tab.getVisibility());
        assertTrue(home.homeFragment.isVisible());

        // Index 3 is the mine tab; 200 ms of idle lets the fragment switch run before checking
        // which fragment is shown and which is hidden.
        home.tabLayouts[3].performClick();
        TestSupport.idle(200);
        assertTrue(home.mineFragment.isVisible());
        assertTrue(home.homeFragment.isHidden());
    }

    @Test
    public void theMineTabIsDrawnWithinTheWindowWithItsRowsWorded() {
        HomeContainerActivity home = SignedInHome.open("13800138012");
        home.tabLayouts[3].performClick();
        TestSupport.idle(300);
        View content = home.findViewById(R.id.id_content), mine = home.mineFragment.getView();
        int[] at = new int[2];
        // getLocationInWindow fills at with x then y, so at[1] is the top edge of the content,
        // which must lie inside the decor view's height.
        content.getLocationInWindow(at);
        assertTrue(home.tabLayouts[3].getHeight() > 0); // the tab has a size to be tapped
        assertTrue(at[1] < home.getWindow().getDecorView().getHeight() && content.getHeight() > 0);
        // The mine fragment's root view is exactly as tall as the content area.
        assertEquals(content.getHeight(), mine.getHeight());
        assertEquals("设置", ((TextView) mine.findViewById(R.id.user_info_setting_layout)).getText().toString());
    }

    @Test
    public void theVipServicesStayEmptyUntilTheUserHasPaid() {
        HomeContainerActivity home = SignedInHome.open("13800138011");
        UserInfo user = ((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo();
        // 1.5 s of idle lets any VIP load started by the home screen finish before asserting that
        // nothing came back.
        TestSupport.idle(1500);
        assertEquals(0, user.tags.size());
        assertEquals(0, user.maxExpired);

        StandInServer.grantVip(user.userId, "AI", "ROBOT"); // the test's own grant
        // Building a second home screen starts another load, which fills the same UserInfo object
        // the application holds.
        Robolectric.buildActivity(HomeContainerActivity.class).setup();
        // Poll up to 5 s for both granted tags; their order and an expiry later than now are
        // checked after that.
        assertTrue(idleUntil(5000, () -> user.tags.size() == 2));
        assertEquals(Arrays.asList("AI", "ROBOT"), user.tags);
        assertTrue(user.maxExpired > System.currentTimeMillis());
    }
}

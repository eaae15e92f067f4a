/*
 * Checks the profile screen of another user. The first account is registered only to get its id,
 * and the second signs in last so that it is the viewer. Opened with the first user's UserInfo
 * extra, the screen must load that user's nickname and show the follow label. After a click it
 * must show the followed label and a fan count of one.
 */
package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.model.rank.UserInfo;

import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void showsAnotherUsersProfileAndFollowsThem() {
        UserInfo other = new UserInfo();
        // Only userId is set on this UserInfo, so the screen has to fetch the rest; the later
        // sign-in replaces this account as the current one.
        other.userId = TestSupport.signIn("13800138061", "secret1");
        TestSupport.signIn("13800138062", "secret1");
        // as a card or a rank row opens it, with the user it shows
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("user", other);
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, open).setup().get();
        assertTrue(idleUntil(5000, () -> "用户8061".contentEquals(details.nicknameView.getText())));
        assertTrue(idleUntil(5000, () -> "+关注".contentEquals(details.followButton.getText())));

        details.followButton.performClick();
        assertTrue(idleUntil(5000, () -> "已关注".contentEquals(details.followButton.getText())));
        assertEquals("1", details.fansView.getText().toString());
    }
}

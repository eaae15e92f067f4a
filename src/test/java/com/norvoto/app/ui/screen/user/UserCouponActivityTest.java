package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.ui.home.tab.MineTabFragment;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void theMineTabOpensTheUsersCoupons() {
        TestSupport.signIn("13800138071", "secret1");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineTabFragment mine = new MineTabFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        mine.getView().findViewById(R.id.home_four_user_coupon_layout).performClick();

        UserCouponActivity coupons = Robolectric.buildActivity(UserCouponActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle(1000);
        // the stand-in server has issued this user no coupons
        assertEquals(0, coupons.adapter.getCount());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.layout_empty).getVisibility());
    }
}

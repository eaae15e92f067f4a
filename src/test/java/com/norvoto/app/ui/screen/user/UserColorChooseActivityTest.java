/*
 * Checks that choosing a colour in UserColorChooseActivity recolours quotes on a
 * USStockMarketActivity that stays open. The test adds AAPL to the watchlist through RemoteApi,
 * with a listener that stores the reply code, then opens the watchlist tab and waits for the
 * quote. It picks green in the colour screen opened from the market screen's setting control. It
 * expects the "User_Color_Show" preference to read "green" and the same price row to switch from
 * the up colour to the down colour.
 */
package com.norvoto.app.ui.screen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.RemoteApi;
import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.ui.screen.stock.USStockMarketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UserColorChooseActivityTest {

    /**
     * Read when the instance is built, once per test, and used by color and the preference check.
     */
    private final LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static TextView price(USStockMarketActivity market) {
        // The row is rebuilt from the adapter on each call, so the text and colour read reflect
        // the adapter's current data.
        ListView list = market.listFragment.getView().findViewById(R.id.user_stock_list);
        View row = list.getAdapter().getView(0, null, list);
        return row.findViewById(R.id.item_stock_price);
    }

    private int color(int id) {
        // Resolves a colour resource to its ARGB int so it can be compared with
        // getCurrentTextColor.
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void choosingGreenUpRecoloursTheUsWatchlistQuotes() {
        TestSupport.signIn("13800138074", "secret1");
        // Starts at -1 so the wait below can tell "no reply yet" from a reply with code 0.
        AtomicInteger added = new AtomicInteger(-1);
        RemoteApi.getInstance().addUserStock("us.AAPL", "US", false, new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request request) { }
            public void onProgress(Request request, int progress) { }
            public void onComplete(Request request) { }
            public void onError(int resultCode, Request request) { }
            // Only onResult does work; it stores the reply code for the wait.
            public void onResult(Response response, Request request) { added.set(response.getCode()); }
        });
        assertTrue(TestSupport.idleUntil(5000, () -> added.get() == 0));

        ActivityController<USStockMarketActivity> screen = Robolectric.buildActivity(USStockMarketActivity.class).setup();
        USStockMarketActivity market = screen.get();
        market.findViewById(R.id.self_us_right_layout).performClick();
        // the watchlist (5000) and, with the screen's next refresh (every 5 s), its quote (9003): up
        assertTrue(TestSupport.idleUntil(12000, () -> market.listFragment.readAdapterStocks().size() == 1
                && "200.550".equals(price(market).getText().toString())));
        // Under the default choice, this price is drawn in the up colour.
        assertEquals(color(R.color.color_stock_up), price(market).getCurrentTextColor());

        market.findViewById(R.id.layout_setting).performClick();
        Intent choose = shadowOf(market).getNextStartedActivity();
        UserColorChooseActivity colours = Robolectric.buildActivity(UserColorChooseActivity.class, choose).setup().get();
        // The red option's check mark is shown before the change, marking red as the current
        // choice.
        assertEquals(View.VISIBLE, colours.findViewById(R.id.color_red_check).getVisibility());
        colours.findViewById(R.id.color_green_layout).performClick();
        // Picking an option closes the colour screen at once.
        assertTrue(colours.isFinishing());
        assertEquals("green", app.getPrefs().getValue("User_Color_Show"));

        // After the switch, the same quote takes the down colour. The wait of up to seven seconds
        // allows for the open screen's next refresh.
        assertTrue(TestSupport.idleUntil(7000, () -> price(market).getCurrentTextColor() == color(R.color.color_stock_down)));
        screen.pause().stop().destroy();
    }
}

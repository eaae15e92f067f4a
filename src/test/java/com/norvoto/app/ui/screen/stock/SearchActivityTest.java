/*
 * Exercises the search screen in two tests. The first searches the CN page by code and by pinyin
 * initials, adds both results to the watchlist and opens a quote from a row. Clearing the keyword
 * then shows the search history. The second checks that the open.markets setting brings up a US
 * tab, and that a real touch on its word turns the pager to the page that finds US stocks. The
 * helpers render adapter rows directly and deliver raw touch events.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ImagePagerAdapter;
import app.database.SelfStockDb;
import app.ui.home.tab.SignedInHome;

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

import stockapp.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * The adapter builds a fresh row with no recycled view, so its texts reflect the current
     * results even though the ListView was never laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the middle of the view, delivered to its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates: a 200x60 view at (100, 40) gives (200, 70).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the root view, so hit testing passes through the parent layouts as a
        // finger's would, unlike performClick; both carry down time t, and the up follows 50 ms
        // later.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click handlers that the touch posted run before the caller checks the
        // result.
        TestSupport.idle(100);
    }

    @Test
    public void findsByCodeAndPinyinInitialsAddsToTheWatchlistAndKeepsHistory() {
        // the start (which saves the symbol table the server serves), then a signed-in user
        SignedInHome.signIn("13800138071");
        String userId = ((LazyApplication) RuntimeEnvironment.getApplication()).getUserInfo().userId;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_key);
        View cnPage = ((ImagePagerAdapter) ((ViewPager) search.findViewById(R.id.rank_viewPager)).getAdapter()).views.get(0);
        ListView results = cnPage.findViewById(R.id.list_result);

        keyword.setText("600519");
        // Filtering runs synchronously on setText, so the count is checked without waiting.
        assertEquals(1, results.getAdapter().getCount());
        View row = row(results, 0);
        assertEquals("贵州茅台", text(row, R.id.item_name));
        assertEquals("600519", text(row, R.id.item_code));
        assertEquals("沪A", text(row, R.id.item_single));
        row.findViewById(R.id.item_add).performClick();
        assertTrue(TestSupport.idleUntil(5000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));

        // The toast is reset so the next wait cannot pass on the earlier toast with the same text.
        ShadowToast.reset();
        keyword.setText("zgpa");
        row = row(results, 0);
        assertEquals("中国平安", text(row, R.id.item_name));
        row.findViewById(R.id.item_add).performClick();
        assertTrue(TestSupport.idleUntil(5000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        // A freshly built row shows the added-status marker, so the adapter knows the stock is now
        // in the watchlist.
        assertEquals(View.VISIBLE, row(results, 0).findViewById(R.id.item_status).getVisibility());
        assertEquals(2, SelfStockDb.getInstance(search).queryByUser(userId, "CN").size());

        while (shadowOf(search).getNextStartedActivity() != null) ; // the start's own screens
        results.performItemClick(row, 0, 0);
        Intent quote = shadowOf(search).getNextStartedActivity();
        assertEquals(RealtimePortraitActivity.class.getName(), quote.getComponent().getClassName());

        keyword.setText("");
        // An empty keyword switches the page to its history, headed by the stock opened by the
        // item click.
        assertEquals("历史搜索", ((TextView) cnPage.findViewById(R.id.tv_label)).getText().toString());
        assertEquals("中国平安", text(row(results, 0), R.id.item_name));
    }

    /** From the start: the settings' open.markets name US, so search shows its US tab, whose word a finger taps to turn to the page that finds US stocks. */
    @Test
    public void showsTheUsTabThatTheSettingsOpen() {
        // Checking the server setting first makes a failure point at the setting rather than at
        // the tab layout.
        assertTrue(StandInServer.setting("settings.open.markets").contains("US"));
        SignedInHome.signIn("13800138072");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.self_page_layout).getVisibility());
        // each tab shows its word inside it, and a finger on the US word turns the page
        TextView cn = search.findViewById(R.id.self_left_txt), us = search.findViewById(R.id.self_right_txt);
        assertTrue("沪深".equals(cn.getText().toString()) && cn.getParent() == search.findViewById(R.id.self_left_layout)
                && "美股".equals(us.getText().toString()) && us.getParent() == search.findViewById(R.id.self_right_layout));
        // A dispatched touch, not performClick, so the test also proves the text's parent layouts
        // let the touch reach the tab.
        tap(us);
        ViewPager pages = search.findViewById(R.id.rank_viewPager);
        // Page index 1 is the US page, matching views.get(1) below.
        assertEquals(1, pages.getCurrentItem());
        ((EditText) search.findViewById(R.id.et_key)).setText("aapl");
        View usPage = ((ImagePagerAdapter) pages.getAdapter()).views.get(1);
        assertEquals("Apple", text(row(usPage.findViewById(R.id.list_result), 0), R.id.item_name));
    }
}

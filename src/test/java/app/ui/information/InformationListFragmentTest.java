/*
 * Robolectric tests of the news list, the information tab's first page, run against a local test
 * server. Opening an item shows it in WebViewActivity and marks it read for that user only, while
 * a refused or failed request clears the adapter's pending flag. openTab and newsPage are shared
 * with the other information-page tests; they host the tab in a bare FragmentActivity and wait for
 * the first load to finish.
 */
package app.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.PacketDecoder;
import app.model.rank.NewsItem;
import app.net.request.Request;
import app.ui.home.tab.InformationTabFragment;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.html.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationListFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The information tab as the home screen adds it: its first page is the news list. */
    static InformationTabFragment openTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InformationTabFragment tab = new InformationTabFragment();
        // commitNow attaches the tab synchronously, so its view and pages exist before the caller
        // clicks on them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TestSupport.idle(200);
        return tab;
    }

    static InformationListFragment newsPage(InformationTabFragment tab) {
        InformationListFragment news = (InformationListFragment) tab.pages.get(0);
        // The wait ends only when the adapter exists, has rows and is no longer expanded, so each
        // test starts from a list that has finished loading.
        assertTrue(TestSupport.idleUntil(8000, () -> news.adapter != null && news.adapter.getCount() > 0 && !news.adapter.expanded));
        return news;
    }

    /**
     * Builds the row afresh with getView and reads the title's current text color, which is how
     * read items are told apart from unread ones.
     */
    private static int titleColor(InformationListFragment news, int position) {
        ListView list = news.listView;
        return ((TextView) news.adapter.getView(position, null, list).findViewById(R.id.item_information_title)).getCurrentTextColor();
    }

    @Test
    public void readsANewsItemInTheWebViewAndFindsItMarkedRead() {
        TestSupport.signIn("13800138121", "secret1");
        InformationListFragment news = newsPage(openTab());
        NewsItem first = (NewsItem) news.adapter.getItem(0);
        assertEquals("A股三大指数收盘涨跌互现，两市成交额连续放量", first.title);
        // An unread title is drawn in opaque white.
        assertEquals(0xffffffff, titleColor(news, 0));

        // List position 1 opens adapter item 0, so the list has one row before the news items.
        shadowOf(news.listView).performItemClick(1);
        Intent open = shadowOf(news.getActivity()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The web view must load exactly the url of the item that was clicked.
        assertEquals(first.url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // A second tab reloads the list; the same first item now comes back marked read.
        InformationListFragment again = newsPage(openTab());
        assertEquals(first.newsId, ((NewsItem) again.adapter.getItem(0)).newsId);
        // The read item's title takes the other color, while the second, unread item stays white.
        assertEquals(0xFFB7B7BF, titleColor(again, 0));
        assertEquals(0xffffffff, titleColor(again, 1));
    }

    /** Read marks belong to the user who read: another user signed in on the device sees the item unread. */
    @Test
    public void readMarksAreKeptPerUser() {
        TestSupport.signIn("13800138122", "secret1");
        InformationListFragment news = newsPage(openTab());
        shadowOf(news.listView).performItemClick(1);
        // Here the read mark shows up as the item's pinned field.
        assertTrue(((NewsItem) news.adapter.getItem(0)).pinned);

        TestSupport.signIn("13800138123", "secret1");
        InformationListFragment other = newsPage(openTab());
        // A different user on the same device, after a fresh load, must see the same item with
        // pinned false.
        assertFalse(((NewsItem) other.adapter.getItem(0)).pinned);
    }

    /** A refused reply (non-zero state) to a pending refresh or page ends it, so the list can page and refresh again. */
    @Test
    public void aRefusedReplyEndsThePendingRequest() {
        TestSupport.signIn("13800138124", "secret1");
        InformationListFragment news = newsPage(openTab());
        // expanded is set by hand as if a refresh or page were pending.
        news.adapter.expanded = true;
        Request request = new Request();
        request.requestId = 9007;
        // A reply with state "1" is parsed by the app's own PacketDecoder and passed to onResult,
        // as the network layer would pass it.
        news.onResult(new PacketDecoder().parse("{\"message\":{\"state\":\"1\",\"message\":\"系统繁忙\"}}".getBytes(), request), request);
        TestSupport.idle(100);
        assertFalse(news.adapter.expanded);
    }

    /** A failed request (here the network's error) for a pending refresh or page ends it too. */
    @Test
    public void aFailedRequestEndsThePendingRequest() {
        TestSupport.signIn("13800138125", "secret1");
        InformationListFragment news = newsPage(openTab());
        news.adapter.expanded = true;
        Request request = new Request();
        request.requestId = 9007;
        news.onError(2002, request);
        // The short idle lets any posted UI update run before expanded is read.
        TestSupport.idle(100);
        assertFalse(news.adapter.expanded);
    }
}

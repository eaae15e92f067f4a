/*
 * Robolectric tests of the information tab's third page, a feed of every user's cards, run against
 * a local test server. One user posts a card through UserCardListActivity. A second user then
 * signs in, opens the feed and checks the card's text and author, and which screen opens from the
 * card's row or its avatar. Because the poster and the reader differ, the tests show that the feed
 * holds other users' cards.
 */
package app.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.model.rank.Topic;
import app.model.rank.UserInfo;
import app.ui.home.tab.InformationTabFragment;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.screen.user.UserCardDetailsActivity;
import com.norvoto.app.ui.screen.user.UserCardListActivity;
import com.norvoto.app.ui.screen.user.UserDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationThreeFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The third page of the information tab: everyone's cards and forecasts, newest first. */
    private static InformationThreeFragment openFeed() {
        InformationTabFragment tab = InformationListFragmentTest.openTab();
        // Clicking the right header selects the third page, which is index 2 in pages.
        tab.getView().findViewById(R.id.information_right_layout).performClick();
        InformationThreeFragment feed = (InformationThreeFragment) tab.pages.get(2);
        // The feed counts as open only once its adapter exists and holds at least one card.
        assertTrue(TestSupport.idleUntil(8000, () -> feed.adapter != null && feed.adapter.getCount() > 0));
        return feed;
    }

    private static void postCard(String text) {
        UserCardListActivity list = Robolectric.buildActivity(UserCardListActivity.class).setup().get();
        ((EditText) list.findViewById(R.id.user_card_release_content)).setText(text);
        list.getNavigationRightView().performClick();
        // The user is new, so one row in the list means this card was posted and the list was
        // reloaded.
        assertTrue(TestSupport.idleUntil(8000, () -> list.adapter.getCount() == 1));
    }

    @Test
    public void anotherUsersCardIsInTheFeedAndOpensItsDetails() {
        TestSupport.signIn("13800138141", "secret1");
        postCard("周五收盘前减仓");

        TestSupport.signIn("13800138142", "secret1");
        InformationThreeFragment feed = openFeed();
        // The feed is newest first, so the card just posted is item 0.
        Topic card = (Topic) feed.adapter.getItem(0);
        assertEquals("周五收盘前减仓", card.info);
        assertEquals("13800138141", card.user.name);

        // List position 1 opens the first card, so the list has one row before the cards; the
        // intent carries the card's topicId as cardId.
        shadowOf(feed.listView).performItemClick(1);
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(UserCardDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(card.topicId, open.getStringExtra("cardId"));
        UserCardDetailsActivity details = Robolectric.buildActivity(UserCardDetailsActivity.class, open).setup().get();
        // The details screen loads its card by id after it starts, hence the wait for card.
        assertTrue(TestSupport.idleUntil(8000, () -> details.card != null));
        assertEquals("周五收盘前减仓", ((TextView) details.findViewById(R.id.card_details_content)).getText().toString());
    }

    @Test
    public void thePostersAvatarOpensTheirPage() {
        TestSupport.signIn("13800138143", "secret1");
        postCard("关注我");

        TestSupport.signIn("13800138144", "secret1");
        InformationThreeFragment feed = openFeed();
        ListView list = feed.listView;
        // The row is built with getView and its avatar clicked directly, so no laid-out list is
        // needed.
        feed.adapter.getView(0, null, list).findViewById(R.id.item_card_release_user_icon).performClick();
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The opened page carries the poster's UserInfo, whose name is the phone the poster signed
        // in with.
        assertEquals("13800138143", ((UserInfo) open.getSerializableExtra("user")).name);
    }
}

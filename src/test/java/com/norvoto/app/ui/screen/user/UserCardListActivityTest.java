/*
 * Tests the user's card list and card details screens. postCard opens UserCardListActivity with no
 * extras, types text, taps the right navigation control and waits for one card. It returns the
 * controller so the caller can drive the lifecycle later. The first test posts a card, opens it
 * from the list and deletes it through CardDeleteActivity. It hands the popup's result back to the
 * details screen and expects the list to be empty after pause and resume. The other tests check
 * that another user sees no delete control on a card, and that an empty post is refused.
 */
package com.norvoto.app.ui.screen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.model.rank.Topic;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.ui.popup.CardDeleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCardListActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The mine tab's "动态" row opens the list with no extras; 发布 posts what the box holds. */
    static ActivityController<UserCardListActivity> postCard(String text) {
        // Callers must be signed in. The wait expects exactly one card, so the account must not
        // have posted before.
        ActivityController<UserCardListActivity> controller = Robolectric.buildActivity(UserCardListActivity.class).setup();
        UserCardListActivity list = controller.get();
        ((EditText) list.findViewById(R.id.user_card_release_content)).setText(text);
        // On this screen the right navigation view is the post control.
        list.getNavigationRightView().performClick();
        assertTrue(TestSupport.idleUntil(8000, () -> list.adapter.getCount() == 1));
        return controller;
    }

    @Test
    public void postsACardOpensItAndDeletesIt() {
        TestSupport.signIn("13800138111", "secret1");
        // The text holds a bracketed stock tag, and the details screen is later expected to show
        // it unchanged.
        ActivityController<UserCardListActivity> controller = postCard("今天看好[codesh600519]贵州茅台[/code]");
        UserCardListActivity list = controller.get();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful post clears the input box.
        assertEquals("", ((EditText) list.findViewById(R.id.user_card_release_content)).getText().toString());
        assertEquals(1, ((Topic) list.adapter.getItem(0)).flag);

        // performItemClick clicks row 0 through the list's item listener, which starts the details
        // screen.
        shadowOf((android.widget.ListView) list.findViewById(R.id.user_card_list)).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(UserCardDetailsActivity.class.getName(), open.getComponent().getClassName());
        UserCardDetailsActivity details = Robolectric.buildActivity(UserCardDetailsActivity.class, open).setup().get();
        assertTrue(TestSupport.idleUntil(8000, () -> details.card != null));
        assertEquals("今天看好[codesh600519]贵州茅台[/code]", ((TextView) details.findViewById(R.id.card_details_content)).getText().toString());
        // The delete control is visible because the signed-in user posted this card.
        assertEquals(View.VISIBLE, details.getNavigationRightView().getVisibility());

        details.getNavigationRightView().performClick();
        Intent delete = shadowOf(details).getNextStartedActivity();
        assertEquals(CardDeleteActivity.class.getName(), delete.getComponent().getClassName());
        CardDeleteActivity popup = Robolectric.buildActivity(CardDeleteActivity.class, delete).setup().get();
        popup.findViewById(R.id.card_details_delete).performClick();
        // The popup finishes once the delete reply arrives.
        assertTrue(TestSupport.idleUntil(8000, popup::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The popup's result code is handed to the details screen by hand, because the two
        // activities were built separately and no result travels between them on its own.
        shadowOf(details).receiveResult(delete, shadowOf(popup).getResultCode(), null);
        assertTrue(details.isFinishing());

        // The list is paused and resumed so its resume handling runs again, and the wait then
        // expects the deleted card gone.
        controller.pause().resume();
        assertTrue(TestSupport.idleUntil(8000, () -> list.adapter.getCount() == 0));
    }

    /** Only the poster's own card offers 删除: a card of another user shows no delete button. */
    @Test
    public void onlyThePosterMayDeleteACard() {
        TestSupport.signIn("13800138112", "secret1");
        // Keeps the id of the first user's card; the list screen built for it is left open.
        String cardId = ((Topic) postCard("第一张卡片").get().adapter.getItem(0)).topicId;

        // Signing in again switches the session to a different user before the card is opened.
        TestSupport.signIn("13800138113", "secret1");
        UserCardDetailsActivity details = Robolectric.buildActivity(UserCardDetailsActivity.class,
                new Intent().putExtra("cardId", cardId)).setup().get();
        assertTrue(TestSupport.idleUntil(8000, () -> details.card != null));
        assertEquals("第一张卡片", ((TextView) details.findViewById(R.id.card_details_content)).getText().toString());
        assertEquals(View.GONE, details.getNavigationRightView().getVisibility());
    }

    /** 发布 with an empty box sends nothing and asks for content. */
    @Test
    public void anEmptyCardIsNotPosted() {
        TestSupport.signIn("13800138114", "secret1");
        UserCardListActivity list = Robolectric.buildActivity(UserCardListActivity.class).setup().get();
        // The first wait lets the screen's initial load finish before the click.
        TestSupport.idle(500);
        list.getNavigationRightView().performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The second wait lets any request that was sent come back, so zero cards shows nothing
        // was posted.
        TestSupport.idle(500);
        assertEquals(0, list.adapter.getCount());
    }
}

/*
 * Tests SearchActivity's user search and consultant list against a server started and stopped
 * around each test. Tests register or sign in users, build the screen, type a key into et_key,
 * click layout_search and poll the result adapter. A clicked row is checked through the intent the
 * screen starts, not by opening the card. The last test builds InvestCardActivity only up to
 * create, so its service button is clicked before the relation check can answer.
 */
package com.seldelor.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.screen.chat.InvestCardActivity;
import com.seldelor.app.ui.screen.chat.UserCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The search screen's user search (2060): other users by nickname, opened on their card; and its consultants (2070). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        OlderSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void usersAreFoundByNicknameAndOpenedOnTheirCard() {
        // Two other users are registered and a third signs in to search, so the searcher is never
        // among the results.
        OlderSupport.register("13600006661", "secret1", "股海老王");
        OlderSupport.register("13600006662", "secret1", "小李");
        OlderSupport.signIn("13600006663", "secret1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_key)).setText("老王");
        search.findViewById(R.id.layout_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.list_result);
        assertTrue(idleUntil(5000, () -> results.getAdapter().getCount() == 1));
        UserElement found = (UserElement) results.getAdapter().getItem(0);
        assertEquals("股海老王", found.nickName);

        // A null view with position 0 and id 0 is enough for the list's item click listener to
        // open the first result.
        results.performItemClick(null, 0, 0);
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals(UserCardActivity.class.getName(), card.getComponent().getClassName());
        // A user's card receives the user's id as a string extra.
        assertEquals(found.userId, card.getStringExtra("userId"));
    }

    @Test
    public void theConsultantsAreListedAndFoundByKeyword() {
        OlderSupport.signIn("13600006664", "secret1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView consultants = (ListView) search.findViewById(R.id.list_invest_service);
        // The two consultants load when the screen starts, without any key typed.
        assertTrue(idleUntil(5000, () -> consultants.getAdapter().getCount() == 2));
        // The first consultant listed is checked by nickname, so the order of the list matters
        // here.
        assertEquals("价值投顾张明", ((UserElement) consultants.getAdapter().getItem(0)).nickName);

        // the keyword search finds a consultant too, and opens the consultant's card
        ((EditText) search.findViewById(R.id.et_key)).setText("趋势投顾");
        search.findViewById(R.id.layout_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.list_result);
        assertTrue(idleUntil(5000, () -> results.getAdapter().getCount() == 1));
        results.performItemClick(null, 0, 0);
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals(InvestCardActivity.class.getName(), card.getComponent().getClassName());
        // A consultant's card gets the whole UserElement as the serializable "investEl", not only
        // an id.
        assertEquals("趋势投顾李华", ((UserElement) card.getSerializableExtra("investEl")).nickName);
    }

    @Test
    public void aConsultantsServiceButtonTappedBeforeTheRelationAnswersAsksForTheService() {
        OlderSupport.signIn("13600006665", "secret1");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView consultants = (ListView) search.findViewById(R.id.list_invest_service);
        assertTrue(idleUntil(5000, () -> consultants.getAdapter().getCount() == 2));
        // The consultant element is carried over from the list exactly as the search screen would
        // pass it.
        Intent intent = new Intent().putExtra("investEl", (UserElement) consultants.getAdapter().getItem(0));
        // Only create() runs and nothing is idled before the click, so any reply to the relation
        // check can only arrive afterwards.
        InvestCardActivity card = Robolectric.buildActivity(InvestCardActivity.class, intent).create().get();
        card.findViewById(R.id.invest_get_service).performClick(); // before the relation check (3050) answers
        assertTrue(idleUntil(5000, () -> "获取服务申请已发送，请等待客服审核".equals(ShadowToast.getTextOfLatestToast())));
    }
}

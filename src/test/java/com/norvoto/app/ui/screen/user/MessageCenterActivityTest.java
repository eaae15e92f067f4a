/*
 * Checks MessageCenterActivity, opened with no extras, against the signed-in user's notices. One
 * test reads the account's single notice through the list's row view. The other appends a locally
 * built type-41 notice to the adapter and clicks the details control on each row. The first row's
 * notice starts nothing, while the added one starts ForecastDetailsActivity with a Forecast whose
 * id is the notice's relation.
 */
package com.norvoto.app.ui.screen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.rank.Forecast;
import app.model.rank.Notice;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Opened as the home tab's message button opens it: no extras. */
    private static MessageCenterActivity open() {
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Waiting for a non-empty adapter lets callers read row 0 at once.
        assertTrue(TestSupport.idleUntil(8000, () -> center.adapter.getCount() > 0));
        return center;
    }

    @Test
    public void listsTheNoticesOfTheSignedInUser() {
        TestSupport.signIn("13800138101", "secret1");
        MessageCenterActivity center = open();
        ListView list = center.findViewById(R.id.message_center_list);
        // The row is built with the list as parent, so it inflates as it would on screen.
        View row = list.getAdapter().getView(0, null, list);
        // The account must hold exactly one notice before its content is read.
        assertEquals(1, center.adapter.getCount());
        assertEquals("注册成功", ((TextView) row.findViewById(R.id.item_message_type)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.item_message_content)).getText().toString().startsWith("欢迎你"));
    }

    /** The details of a forecast notice (40/41) open that forecast; a notice of another type opens nothing. */
    @Test
    public void detailsOpenTheScreenOfTheNoticeType() {
        TestSupport.signIn("13800138102", "secret1");
        MessageCenterActivity center = open();
        Notice forecastNotice = new Notice();
        forecastNotice.type = 41;
        forecastNotice.title = "预测结束";
        // The row fields get values to bind. relation "f9" is the value later expected as the
        // opened forecast's id.
        forecastNotice.info = "";
        forecastNotice.created = String.valueOf(System.currentTimeMillis());
        forecastNotice.relation = "f9";
        ArrayList<Notice> more = new ArrayList<>();
        more.add(forecastNotice);
        // addMessages appends, so the built notice becomes row 1, after the account's own notice
        // at row 0.
        center.adapter.addMessages(more);
        ListView list = center.findViewById(R.id.message_center_list);

        list.getAdapter().getView(0, null, list).findViewById(R.id.item_message_details).performClick();
        // Row 0 is the account's own notice, whose type opens no screen, so no activity was
        // started.
        assertNull(shadowOf(center).getNextStartedActivity());

        list.getAdapter().getView(1, null, list).findViewById(R.id.item_message_details).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(ForecastDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The Forecast travels as a Serializable extra under "forecastEl", the same key
        // ForecastDetailsActivityTest uses to open the screen.
        assertEquals("f9", ((Forecast) next.getSerializableExtra("forecastEl")).forecastId);
    }
}

/*
 * Posts a comment with two photos through the StockReplyActivityTest helpers and reads it back
 * from the server. It opens the details screen with that comment as the "replyEl" extra and checks
 * that the two-photo layout is shown. Clicking the second picture opens a popup browser that marks
 * its position.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.album.PhotoBean;
import app.model.rank.Comment;
import app.res.ViewIds;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StockReplyDetailsActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void showsACommentAndBrowsesItsPhotos() throws Exception {
        TestSupport.signIn("13800138191", "secret1");
        StockReplyActivity reply = StockReplyActivityTest.open("sz000001");
        ((EditText) reply.findViewById(R.id.edt_content)).setText("两张图");
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(StockReplyActivityTest.photo("a.jpg"));
        picked.add(StockReplyActivityTest.photo("b.jpg"));
        reply.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent().putExtra("images", picked));
        reply.getNavigationRightView().performClick();
        assertTrue(TestSupport.idleUntil(10000, reply::isFinishing));
        // The first listed comment for this symbol is the one just posted, since no other test
        // uses it.
        Comment comment = StockReplyActivityTest.comments("sz000001").get(0);

        StockReplyDetailsActivity details = Robolectric.buildActivity(StockReplyDetailsActivity.class,
                new Intent().putExtra("replyEl", comment)).setup().get();
        assertEquals("两张图", ((TextView) details.findViewById(R.id.item_content)).getText().toString());
        // The expected name carries the last four digits of the number signed in above.
        assertEquals("用户8191", ((TextView) details.findViewById(R.id.item_name)).getText().toString());
        // Two attachments select the two-photo layout, and the single-photo layout stays hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.item_reply_two_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.item_reply_one_layout).getVisibility());

        // Clicking the second picture opens the browser at that picture.
        details.findViewById(R.id.item_reply_two_two_img).performClick();
        PopupWindow browser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(browser.isShowing());
        // The mark reads position over count: the second of two pictures gives "2/2".
        assertEquals("2/2", ((TextView) browser.getContentView().findViewById(ViewIds.tv_mark)).getText().toString());
    }
}

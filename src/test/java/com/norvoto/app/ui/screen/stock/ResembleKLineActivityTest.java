/*
 * Follows the k-line pattern screens from the pattern list to a pattern's detail. It rates the
 * pattern and reopens it to see the rating kept, then opens a listed stock's quote. It also takes
 * the feedback row through to a posted opinion. A second test parses a 9080 reply and a pattern
 * JSON that lack the strategy field, and expects empty strings in place of the missing text.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.chart.data.StockQuote;
import app.model.rank.Morphology;
import app.net.response2.ProtoMessage9080;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.elements.ResembleElement;
import com.norvoto.app.ui.screen.user.PostOpinionActivity;
import com.willy.ratingbar.ScaleRatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResembleKLineActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void opensAPatternRatesItAndPostsAnOpinion() {
        RealtimePortraitActivityTest.runStart();
        TestSupport.signIn("13800138085", "secret8");
        // setup() runs the create, start and resume steps, so the list request is already under
        // way when the screen is returned.
        ResembleKLineActivity patterns = Robolectric.buildActivity(ResembleKLineActivity.class).setup().get();
        ListView list = patterns.findViewById(R.id.resemble_list);
        // 9080: the market's patterns
        assertTrue(TestSupport.idleUntil(10000, () -> list.getAdapter().getCount() == 4));
        // Position 2 in the server's list of four is the hammer pattern, which the rest of the
        // test follows.
        Morphology hammer = (Morphology) list.getAdapter().getItem(2);
        assertEquals("锤子线", hammer.name);
        // A null view and id 0 are enough for the click listener, which starts the detail screen;
        // Robolectric records that intent without launching it.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(patterns).getNextStartedActivity();
        assertEquals(ResembleDetailActivity.class.getName(), open.getComponent().getClassName());

        ResembleDetailActivity detail = Robolectric.buildActivity(ResembleDetailActivity.class, open).setup().get();
        ListView stocks = detail.findViewById(R.id.resemble_stock_list);
        TextView hint = detail.findViewById(R.id.resemble_detail_comment_hint_txt);
        // 9090: the stocks whose last bars show a hammer; 1030: not rated yet
        assertTrue(TestSupport.idleUntil(10000, () -> stocks.getAdapter().getCount() == 2
                && "请对该K线形态进行评价".equals(hint.getText().toString())));
        assertEquals("sh600519", ((StockQuote) stocks.getAdapter().getItem(0)).symbol);
        assertEquals("贵州茅台", ((StockQuote) stocks.getAdapter().getItem(0)).stockName);
        // 1040: four stars, kept
        ScaleRatingBar stars = detail.findViewById(R.id.resemble_detail_star_rating);
        // Setting the rating is enough to submit it; the thank-you toast shows the server accepted
        // it.
        stars.setRating(4);
        assertTrue(TestSupport.idleUntil(10000, () -> "感谢您的评价".equals(ShadowToast.getTextOfLatestToast())));
        // A second detail screen built from the same intent must read the stored rating back, so
        // the rating is not only kept in the first screen's view.
        ResembleDetailActivity again = Robolectric.buildActivity(ResembleDetailActivity.class, open).setup().get();
        ScaleRatingBar kept = again.findViewById(R.id.resemble_detail_star_rating);
        assertTrue(TestSupport.idleUntil(10000, () -> kept.getRating() == 4f));
        // a listed stock opens its quote screen without the buy/sell points
        stocks.performItemClick(null, 0, 0);
        Intent quote = shadowOf(detail).getNextStartedActivity();
        assertEquals(RealtimePortraitActivity.class.getName(), quote.getComponent().getClassName());
        // The default passed here is true, so false can only come from an extra the detail screen
        // set itself.
        assertEquals(false, quote.getBooleanExtra("seeBS", true));

        // the feedback row: an opinion posted as a feed (100050)
        patterns.findViewById(R.id.resemble_feedback_layout).performClick();
        Intent feedback = shadowOf(patterns).getNextStartedActivity();
        assertEquals(PostOpinionActivity.class.getName(), feedback.getComponent().getClassName());
        PostOpinionActivity opinion = Robolectric.buildActivity(PostOpinionActivity.class, feedback).setup().get();
        // With the content still empty, the right action only shows the prompt toast, and nothing
        // is posted yet.
        opinion.onRightClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) opinion.findViewById(R.id.opinion_content)).setText("希望增加更多K线形态");
        opinion.getNavigationRightView().performClick();
        // The screen finishes once the opinion is posted, so isFinishing turning true marks
        // success.
        assertTrue(TestSupport.idleUntil(10000, opinion::isFinishing));
        assertEquals("感谢您的意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPatternSentWithoutItsStrategyIsStillListed() throws Exception {
        ProtoMessage9080 reply = new ProtoMessage9080();
        // The raw reply bytes are fed straight to the parser with a null second argument; its
        // message state "0" becomes code 0.
        reply.handleResponse("{\"message\":{\"state\":\"0\"},\"data\":[{\"morphologyId\":\"7\",\"name\":\"doji\",\"icon\":\"\"}]}".getBytes(), null);
        assertEquals(0, reply.getCode());
        assertEquals("7", reply.items.get(0).morphologyId);
        // The missing strategy leaves tip as an empty string, not null.
        assertEquals("", reply.items.get(0).tip);

        ResembleElement element = new ResembleElement();
        element.parseJson(new JSONObject("{\"morphologyId\":\"7\",\"name\":\"doji\"}"));
        // The element parser treats the absent introduction the same way, as an empty string.
        assertEquals("", element.mResembleIntroduce);
    }
}

/*
 * Opens NewsWebActivity with a MsgElement parsed from a news JSON object and checks that the web
 * view loads the URL that parsing put in counterId. It then calls the object registered as the
 * "WebViewFunc" JavaScript interface directly, instead of running page script, and reads the
 * activity this starts.
 */
package com.seldelor.app.ui.html;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.screen.chat.InvestCardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An adviser's news message opened from the chat: its page, and the page's WebViewFunc bridge to the adviser's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class NewsWebActivityTest {

    @Before
    public void setUp() {
        OlderSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void theNewsPageLoadsAndItsBridgeOpensTheAdvisersCard() throws Exception {
        OlderSupport.signIn("13600007777", "secret1");
        MsgElement news = new MsgElement();
        // The expected URL is whatever parseNewsJson left in counterId, not a fixed string, so the
        // test follows however parsing builds it.
        news.parseNewsJson(new JSONObject().put("infoId", "801").put("infoTitle", "白酒板块周度观察").put("createTime", "2025-06-26"));
        NewsWebActivity page = Robolectric.buildActivity(NewsWebActivity.class, new Intent().putExtra("msgEl", news)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(news.counterId, shadowOf(web).getLastLoadedUrl());

        ((WebClientObject) shadowOf(web).getJavascriptInterface("WebViewFunc")).showInvestView("900001", "金牛投顾");
        Intent card = shadowOf(page).getNextStartedActivity();
        assertEquals(InvestCardActivity.class.getName(), card.getComponent().getClassName());
        // The card gets the adviser as a serialized UserElement under "investEl", with the second
        // bridge argument as its nickname.
        assertEquals("金牛投顾", ((UserElement) card.getSerializableExtra("investEl")).nickName);
    }
}

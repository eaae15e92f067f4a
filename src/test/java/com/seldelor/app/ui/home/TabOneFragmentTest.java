package com.seldelor.app.ui.home;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteBarnnerObject;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.ui.screen.stock.NewsRoomActivity;
import com.seldelor.app.ui.screen.user.VersionCheckActivity;
import com.telvavan.app.lib.service.DownloadService;
import com.telvavan.app.lib.utils.DateUtil;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stockapp.server.StandInServer;

/** The older program's home hub: banners (1002, kept for the next start), the rolling headline and the news room (9006), the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class TabOneFragmentTest {

    private LazyApplication app;

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The next screen `from` opened (overlays it opened by the way are passed over), built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, OlderScreens.startedFrom(from, screen)).setup().get();
    }

    @Test
    public void theHubShowsTheBannersAndHeadlinesAndOpensTheNewsRoomAndItsPages() {
        OlderSupport.signIn("13600001234", "secret1");
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        View hub = home.getSupportFragmentManager().findFragmentById(R.id.id_content).getView();

        ViewPager banners = (ViewPager) hub.findViewById(R.id.view_pager);
        assertTrue(idleUntil(5000, () -> banners.getAdapter().getCount() == 5));
        // the tab's content is drawn within the window, above the tab strip
        int[] at = new int[2];
        banners.getLocationInWindow(at);
        assertTrue(hub.getHeight() > 0 && banners.getHeight() > 0 && at[1] < home.getWindow().getDecorView().getHeight());
        assertEquals("首页", ((TextView) home.findViewById(R.id.tab_tv_1)).getText().toString());
        assertEquals("AI机器人买卖点，助你把握趋势", SqliteBarnnerObject.getInstance(app).selectAll().get(0).title);
        // the headline rolls every 5 s through the news page, from its last (oldest) item
        TextSwitcher headline = (TextSwitcher) hub.findViewById(R.id.tv_news);
        assertTrue(idleUntil(12000, () -> "央行开展逆回购操作，维护月末流动性合理充裕".equals(((TextView) headline.getCurrentView()).getText().toString())));

        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        hub.findViewById(R.id.tv_more).performClick();
        NewsRoomActivity room = next(home, NewsRoomActivity.class);
        ListView list = (ListView) room.findViewById(R.id.list_news);
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() > 1));
        // row 0 is the list's pull-to-refresh header; the newest news first
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("A股三大指数收盘涨跌互现，两市成交额连续放量", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        list.performItemClick(row, 1, 0);
        WebViewActivity page = next(room, WebViewActivity.class);
        assertEquals(ConnectionManager.APP_SERVER_HOST + "/jsp/newsDetail.jsp?newsId=n001",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The hub asks for the published version once a day while none newer is out, and every start while one is. */
    @Test
    public void theHubChecksTheVersionOnceADayAndOffersANewerOneUntilItIsDownloaded() throws Exception {
        OlderSupport.signIn("13600001235", "secret1");
        String today = DateUtil.toDateStr(Calendar.getInstance());
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        assertTrue(idleUntil(5000, () -> today.equals(app.getDBMrg().getValue("Time_Last_Check"))));

        // a newer version published later that day is not asked for again that day
        StandInServer.setting("software.Android.code", "155");
        StandInServer.setting("software.Android.version", "4.5.5");
        MainFragmentActivity sameDay = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        TestSupport.idle(1500);
        for (Intent i; (i = shadowOf(sameDay).getNextStartedActivity()) != null; )
            assertTrue(!i.getComponent().getClassName().equals(VersionCheckActivity.class.getName()));

        // the next day it is offered, and offered again at each start until it is taken
        app.getDBMrg().addParam("Time_Last_Check", "2000-01-01");
        app.getDBMrg().save();
        MainFragmentActivity nextDay = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        VersionCheckActivity offer = next(nextDay, VersionCheckActivity.class);
        assertEquals("4.5.5", ((TextView) offer.findViewById(R.id.check_version_new_version)).getText().toString());
        assertEquals("2000-01-01", app.getDBMrg().getValue("Time_Last_Check"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer.findViewById(R.id.download).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("http://www.stockapp.example/download/stockapp-4.5.4.apk", download.getStringExtra("url"));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        assertTrue(idleUntil(10000, offer::isFinishing));
        File[] apks = new File(Environment.getExternalStorageDirectory(), "telvavan/download").listFiles();
        assertEquals(1, apks.length);
    }
}

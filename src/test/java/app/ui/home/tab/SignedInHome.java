package app.ui.home.tab;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.ForecastDao;
import app.database.IndexStockDao;
import app.database.RobotListDao;
import app.database.RobotProfitRankDb;
import app.database.SelfStockDb;
import app.database.StockDao;
import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.dbase.sqlite.Table;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.popup.AppPrivacyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stockapp.server.StandInServer;

/**
 * The way the robot and dashboard tests reach the home tab: the launcher's start (privacy consent,
 * then the symbol table it downloads), a signed-in user, then the home screen with its first tab.
 */
public final class SignedInHome {

    private SignedInHome() {
    }

    /**
     * Runs the start, signs phone in, makes the user a VIP of the given services when any are given
     * (the test's own grant), and opens the home screen; the stand-in server must be running.
     */
    public static HomeContainerActivity open(String phone, String... vipServices) {
        signIn(phone, vipServices);
        return home(vipServices);
    }

    /** The start and the sign-in of open, without opening the home screen. */
    public static void signIn(String phone, String... vipServices) {
        // A fresh process: the DAOs an earlier test of this JVM opened (on its own, deleted, files) are dropped.
        RobotListDao.instance = null;
        RobotProfitRankDb.instance = null;
        ForecastDao.instance = null;
        IndexStockDao.instance = null;
        StockDao.instance = null;
        SelfStockDb.instance = null;
        AppFrameNewActivity frame = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        ShadowActivity.IntentForResult privacy = shadowOf(frame).getNextStartedActivityForResult();
        AppPrivacyActivity consent = Robolectric.buildActivity(AppPrivacyActivity.class, privacy.intent).setup().get();
        consent.findViewById(R.id.privacy_yes_01).performClick();
        shadowOf(frame).receiveResult(privacy.intent, shadowOf(consent).getResultCode(), null);
        assertTrue(idleUntil(10000, () -> shadowOf(frame).peekNextStartedActivity() != null));
        assertTrue(idleUntil(10000, () -> installed(frame)));
        String userId = TestSupport.signIn(phone, "secret1");
        if (vipServices.length > 0) StandInServer.grantVip(userId, vipServices);
    }

    /** Opens the home screen of the signed-in user; with VIP services, waits until it has loaded them. */
    public static HomeContainerActivity home(String... vipServices) {
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
        LazyApplication app = (LazyApplication) RuntimeEnvironment.getApplication();
        assertTrue(idleUntil(10000, () -> app.getUserInfo().tags.containsAll(java.util.Arrays.asList(vipServices))));
        return home;
    }

    /** Sends one request of the app's RemoteApi (as the signed-in user) and returns its reply. */
    public static Response send(Consumer<RequestListener> request) {
        AtomicReference<Response> reply = new AtomicReference<>();
        request.accept(new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request r) { }
            public void onProgress(Request r, int progress) { }
            public void onComplete(Request r) { }
            public void onError(int resultCode, Request r) { }
            public void onResult(Response response, Request r) { reply.set(response); }
        });
        assertTrue(idleUntil(10000, () -> reply.get() != null));
        return reply.get();
    }

    /**
     * Whether the launcher's background install of the symbol table (drop, create, insert) is done,
     * read on a connection of its own: the symbol DAO shares one connection field between threads.
     */
    private static boolean installed(Activity frame) {
        java.io.File file = frame.getDatabasePath(Table.DATABASE_NAME);
        if (!file.exists()) return false;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select stockcode from " + Table.TABLE_STOCK_SYMBOL + " where stockcode = ?", new String[]{"us.NVDA"})) {
            return c.moveToFirst();
        } catch (RuntimeException stillCreating) {
            return false;
        }
    }

    /** Starts, as a Robolectric activity, the screen of that class that was opened last (by any screen). */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent found = opened(screen);
        assertTrue("no " + screen.getSimpleName() + " opened", found != null);
        return Robolectric.buildActivity(screen, found).setup().get();
    }

    /** Lets the app run until it opens a screen of that class (within 10 s), then starts it as follow does. */
    public static <T extends Activity> T await(Class<T> screen) {
        Intent[] found = new Intent[1];
        assertTrue("no " + screen.getSimpleName() + " opened", idleUntil(10000, () -> (found[0] = opened(screen)) != null));
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    /** The last intent that opened a screen of that class, or null; takes every opened screen off the queue. */
    public static Intent opened(Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (found == null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found = next;
        return found;
    }
}

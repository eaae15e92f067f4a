package app.ui.home.tab;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.database.ForecastDao;
import app.database.IndexStockDao;
import app.database.RobotListDao;
import app.database.RobotProfitRankDb;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.AppFrameNewActivity;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.ui.home.HomeContainerActivity;
import com.norvoto.app.ui.popup.AppPrivacyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stockapp.server.StandInServer;
import org.robolectric.shadows.ShadowActivity;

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
        // A fresh install: the home's caches kept by an earlier test of this process are dropped.
        RobotListDao.instance = null;
        RobotProfitRankDb.instance = null;
        ForecastDao.instance = null;
        IndexStockDao.instance = null;
        AppFrameNewActivity frame = Robolectric.buildActivity(AppFrameNewActivity.class).setup().get();
        ShadowActivity.IntentForResult privacy = shadowOf(frame).getNextStartedActivityForResult();
        AppPrivacyActivity consent = Robolectric.buildActivity(AppPrivacyActivity.class, privacy.intent).setup().get();
        consent.findViewById(R.id.privacy_yes_01).performClick();
        shadowOf(frame).receiveResult(privacy.intent, shadowOf(consent).getResultCode(), null);
        assertTrue(idleUntil(10000, () -> shadowOf(frame).peekNextStartedActivity() != null));
        assertTrue(idleUntil(10000, () -> installed(frame)));
        String userId = TestSupport.signIn(phone, "secret1");
        if (vipServices.length > 0) StandInServer.grantVip(userId, vipServices);
        return Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
    }

    /** Whether the launcher's background install of the symbol table (drop, create, insert) is done. */
    private static boolean installed(Activity frame) {
        try {
            return SqliteStockSymbolObject.getInstance(frame).find("us.NVDA") != null;
        } catch (RuntimeException stillCreating) {
            return false;
        }
    }

    /** Starts, as a Robolectric activity, the last screen of that class that was opened (by any screen). */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (found == null && next.getComponent().getClassName().equals(screen.getName())) found = next;
        assertTrue("no " + screen.getSimpleName() + " opened", found != null);
        return Robolectric.buildActivity(screen, found).setup().get();
    }
}

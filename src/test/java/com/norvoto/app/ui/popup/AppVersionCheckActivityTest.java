/*
 * Follows the update check from sign-in to install. The home screen opens AppVersionCheckActivity
 * for a newer version, and its download button starts DownloadService with the package URL. The
 * test runs that service itself, because Robolectric only records started services. After the
 * popup finishes, exactly one file must be in the download folder on external storage and must
 * open as a zip. An install intent for the package type must also have been started, and today's
 * date must be saved as the last check time.
 */
package com.norvoto.app.ui.popup;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import app.toolkit.DateUtils;
import app.ui.home.tab.SignedInHome;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.telvavan.app.lib.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipFile;

/** The home tab's update check: the new version's popup downloads the published package and installs it. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.startServer();
        // A fresh process: FileProvider keeps the roots it resolved (an earlier test's storage dirs) in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of the support FileProvider, so it is reached by
        // reflection and cleared before each test.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void downloadsThePublishedPackageThenOffersToInstallIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInHome.open("13800138000");
        AppVersionCheckActivity update = SignedInHome.await(AppVersionCheckActivity.class);
        assertEquals("V 4.5.4", ((TextView) update.findViewById(R.id.check_version_new_version)).getText().toString());

        // Mounted external storage, both storage permissions and permission to request installs
        // are set before the tap so that the download and install path is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        update.findViewById(R.id.check_version_download).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("http://www.stockapp.example/download/stockapp-4.5.4.apk", start.getStringExtra("url"));

        // create() followed by startCommand with flags 0 and start id 1 runs the service on the
        // recorded intent.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The popup finishes once the download completes; the wait allows up to 10 s.
        assertTrue(idleUntil(10000, update::isFinishing));
        // Exactly one file is expected, so a file left in the folder by another run would fail
        // this check.
        File[] apks = new File(Environment.getExternalStorageDirectory(), "telvavan/download").listFiles();
        assertEquals(1, apks.length);
        try (ZipFile zip = new ZipFile(apks[0])) {
            // Opening the file as a zip and finding version.txt shows that the package was written
            // as a readable archive.
            assertTrue(zip.getEntry("version.txt") != null);
        }
        boolean install = false;
        // Drains every started activity; install becomes true if any one is an ACTION_VIEW with
        // the package-archive MIME type.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            install |= Intent.ACTION_VIEW.equals(next.getAction()) && "application/vnd.android.package-archive".equals(next.getType());
        assertTrue(install);
        // Time_Last_Check must hold today's date in the format DateUtils produces.
        assertEquals(DateUtils.formatDateFromCalendar(Calendar.getInstance()),
                ((LazyApplication) app).getPrefs().getValue("Time_Last_Check"));
    }
}

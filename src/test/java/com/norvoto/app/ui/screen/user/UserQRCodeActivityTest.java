/*
 * Checks the invite QR code flow. One test opens the QR page from settings and waits for its
 * image. It decodes the saved JPEG with zxing's CodeUtils and expects the page's url extra, which
 * must end in the inviter's userId. A second user then scans the same file through
 * UserScanActivity's CaptureFragment and must reach the success layout. The other test feeds text
 * straight to the fragment's callback: text without a userId is refused with a toast, and the
 * user's own code leads to the fail layout.
 */
package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserQRCodeActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void theUsersQrCodeScansBackToItsTextAndBindsWhoScansIt() {
        String inviter = TestSupport.signIn("13800138021", "secret1");
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_qr_code_layout).performClick();
        Intent toQr = shadowOf(settings).getNextStartedActivity();
        UserQRCodeActivity qr = Robolectric.buildActivity(UserQRCodeActivity.class, toQr).setup().get();
        assertTrue(idleUntil(10000, () -> ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable() != null));

        // The QR page is expected to have saved its image at this path under external storage; the
        // decoding reads that file, not the ImageView.
        File image = new File(Environment.getExternalStorageDirectory(), "telvavan/cache/temp/QRCode.jpg");
        AtomicReference<String> text = new AtomicReference<>();
        // text is read right after this call with no wait, so the assertion depends on the
        // callback running before analyzeBitmap returns.
        CodeUtils.analyzeBitmap(image.getPath(), new CodeUtils.AnalyzeCallback() {
            public void onAnalyzeSuccess(Bitmap bitmap, String result) { text.set(result); }
            public void onAnalyzeFailed() { text.set("failed"); }
        });
        assertEquals(toQr.getStringExtra("url"), text.get());
        assertTrue(text.get().endsWith("?userId=" + inviter));

        // another user scans it with the scan screen the QR page opens
        TestSupport.signIn("13800138022", "secret1");
        // The second account signed in just before, so the server sees a scanner other than the
        // inviter.
        qr.findViewById(R.id.qr_code_save_local_layout).performClick();
        Intent toScan = shadowOf(qr).getNextStartedActivityForResult().intent;
        UserScanActivity scan = Robolectric.buildActivity(UserScanActivity.class, toScan).setup().get();
        CaptureFragment camera = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        CodeUtils.analyzeBitmap(image.getPath(), camera.getAnalyzeCallback());
        // Screens that the scan screen starts before the result are popped off, so the wait ends
        // only when UserScanResultActivity is next in line.
        assertTrue(idleUntil(10000, () -> {
            Intent next = shadowOf(scan).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(UserScanResultActivity.class.getName())) shadowOf(scan).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(UserScanResultActivity.class.getName());
        }));
        Intent toResult = shadowOf(scan).getNextStartedActivity();
        UserScanResultActivity result = Robolectric.buildActivity(UserScanResultActivity.class, toResult).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.scan_result_success_layout).getVisibility());
    }

    @Test
    public void onlyAnotherUsersCodeBindsTheScanner() {
        String me = TestSupport.signIn("13800138023", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserScanActivity.class);

        // a code that is not a user's: refused, and the scanner closes
        UserScanActivity first = Robolectric.buildActivity(UserScanActivity.class, open).setup().get();
        // A text without a userId query is refused at once, so the toast and the finishing are
        // checked with no wait.
        scanned(first, "http://web.stockapp.example/share/register.html");
        assertEquals("无效二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());

        // the user's own code: the server binds no one, and the result screen says so
        UserScanActivity second = Robolectric.buildActivity(UserScanActivity.class, open).setup().get();
        scanned(second, "http://web.stockapp.example/share/register.html?userId=" + me);
        // Unlike the refused text, this one goes to the server, so the finishing is awaited.
        assertTrue(idleUntil(5000, second::isFinishing));
        Intent toResult = shadowOf(second).getNextStartedActivity();
        while (!toResult.getComponent().getClassName().equals(UserScanResultActivity.class.getName())) toResult = shadowOf(second).getNextStartedActivity();
        UserScanResultActivity result = Robolectric.buildActivity(UserScanResultActivity.class, toResult).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.scan_result_fail_layout).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.scan_result_success_layout).getVisibility());
    }

    /** What the scan screen's camera reports when it reads a code. */
    private static void scanned(UserScanActivity scan, String text) {
        CaptureFragment camera = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // The bitmap is passed as null, so this relies on the callback using only the text.
        camera.getAnalyzeCallback().onAnalyzeSuccess(null, text);
    }
}

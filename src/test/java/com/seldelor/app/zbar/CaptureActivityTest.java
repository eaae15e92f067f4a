/*
 * Checks how the scan screen handles a picture picked from the album rather than from the camera.
 * scan writes either a QR image of the given text or a plain grey JPEG to one fixed path, opens
 * the scan screen, taps its album button and hands back a one-item list of picked photos as the
 * album's result. The test then reads what the scan screen did next: which screen it started,
 * whether it finished, and the latest toast. Every call to scan writes to the same path, so each
 * picture replaces the last.
 */
package com.seldelor.app.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.utils.QRCodeUtil;
import com.telvavan.app.lib.file.FileManager;

import app.album.PhotoBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** What the scan screen does with a picture: a link opens the web page; any other code, or none, is refused and scanning goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Scans a picture chosen in the album: the QR code of `text`, or a grey picture when text is null. */
    private static CaptureActivity scan(String text) throws IOException {
        // This relative path is written to, and, prefixed with the file manager's root, becomes
        // the picked photo's path.
        String path = "/telvavan/cache/temp/scanned.jpg";
        if (text != null) {
            assertTrue(QRCodeUtil.createQRImage(text, 240, 240, null, path));
        } else {
            // A flat grey image carries no code, covering the case where nothing can be decoded.
            Bitmap grey = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(FileManager.getInstance().getRootPath() + path)) {
                grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scan.findViewById(R.id.top_right_layout).performClick();
        // The album intent is taken only so the result can be sent back against it.
        Intent toAlbum = shadowOf(scan).getNextStartedActivity();
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean("scanned.jpg", 0, "scanned.jpg", FileManager.getInstance().getRootPath() + path, true));
        // The picked list goes in the "images" extra, the same key the photo picker returns its
        // choice under.
        shadowOf(scan).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        return scan;
    }

    @Test
    public void aLinkOpensTheWebPageAndOtherPicturesAreRefused() throws IOException {
        CaptureActivity link = scan("https://www.stockapp.example/news/n001.html");
        Intent web = shadowOf(link).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.stockapp.example/news/n001.html", web.getStringExtra("url"));
        assertTrue(link.isFinishing());

        // Plain text in a QR code and a picture with no code must both give the invalid-code
        // toast, start nothing and leave the screen open to scan again.
        for (String refused : new String[] {"加我为好友", null}) {
            CaptureActivity other = scan(refused);
            assertEquals("无效二维码", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(other).getNextStartedActivity());
            assertFalse(other.isFinishing());
        }
    }
}

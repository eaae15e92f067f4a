/*
 * Checks that a user's own QR code, scanned by another user, leads back to the first user. WANG
 * signs in and opens the code screen from the friends tab's tool menu, and the test waits for the
 * code image. LI then signs in, opens the scanner from the same menu and feeds it the saved image
 * as if it had been picked in the album. The scan must open a user card carrying WANG's id, show
 * his nickname and an add-friend button, and close the scanner.
 */
package com.seldelor.app.ui.screen.chat;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.ui.home.TabThreeFragment;
import com.seldelor.app.zbar.CaptureActivity;
import com.telvavan.app.lib.file.FileManager;
import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;

import app.album.PhotoBean;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stockapp.server.StandInServer;

/** A user's QR code, scanned by another user of the older program, opens the first user's card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineQRCodeActivityTest {

    /**
     * Both users register in setUp and sign in on the screens during the test.
     */
    private static final String WANG = "13500001111", LI = "13500002222";

    private LazyApplication app;
    private ChatScreens screens;

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        screens = new ChatScreens();
        OlderSupport.register(WANG, "secret1", "老王");
        OlderSupport.register(LI, "secret2", "小李");
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops.
        screens.closeAll();
        TestSupport.stopServer();
    }

    /** Picks an entry of the friends tab's tool menu; the screen it opens. */
    private <T extends Activity> T menu(TabThreeFragment tab, int item, Class<T> screen) {
        // The top-right button opens the tool menu as a popup; the item index chooses the entry,
        // here 3 for the QR screen and 2 for the scanner.
        tab.getView().findViewById(R.id.top_right_layout).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.telvavan.app.lib.R.id.list_menu))
                .performItemClick(null, item, 0);
        return screens.next(tab.getActivity(), screen);
    }

    @Test
    public void aUsersQrCodeScansBackToThatUser() {
        MineQRCodeActivity mine = menu(screens.signIn(WANG, "secret1"), 3, MineQRCodeActivity.class);
        assertEquals("老王", ((TextView) mine.findViewById(R.id.user_nick)).getText().toString());
        // The QR image is drawn asynchronously, so the test waits up to 10 seconds for the
        // ImageView to get a drawable.
        assertTrue(idleUntil(10000, () -> ((ImageView) mine.findViewById(R.id.img_qr)).getDrawable() != null));
        // The path at which the test expects the code screen to have saved the QR image; the
        // scanner reads it from there below.
        String code = FileManager.getInstance().getRootPath() + "/telvavan/cache/temp/QRCode.jpg";

        // 小李 scans a picture of it
        CaptureActivity scan = menu(screens.signIn(LI, "secret2"), 2, CaptureActivity.class);
        scan.findViewById(R.id.top_right_layout).performClick();
        // The scanner's top-right button starts the album picker for a result instead of using the
        // camera.
        ShadowActivity.IntentForResult toAlbum = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(PhotoSingleActivity.class.getName(), toAlbum.intent.getComponent().getClassName());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        // The picked photo points at the saved QR file, so the scanner decodes WANG's code.
        picked.add(new PhotoBean("QRCode.jpg", 0, "QRCode.jpg", code, true));
        // The album's result is handed back as the system would, with the photo list under the
        // "images" extra.
        shadowOf(scan).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        UserCardActivity card = screens.next(scan, UserCardActivity.class);
        assertEquals(StandInServer.userId(WANG), card.getIntent().getStringExtra("userId"));
        assertTrue(idleUntil(5000, () -> "老王".equals(((TextView) card.findViewById(R.id.user_nick)).getText().toString())));
        // The add-friend label shows because the two users are not friends.
        assertTrue(idleUntil(5000, () -> "加为好友".equals(((TextView) card.findViewById(R.id.btn_add)).getText().toString())));
        // After opening the card, the scanner finishes itself.
        assertTrue(scan.isFinishing());
    }
}

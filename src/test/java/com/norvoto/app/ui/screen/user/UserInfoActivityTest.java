/*
 * Drives the signed-in user's profile screens under Robolectric against the server TestSupport
 * starts before each test. One test edits the nickname through UserInfoActivity and the
 * UserModifyActivity it starts, then reloads the user from stored prefs and checks that a fresh
 * Mine tab shows the new name. The other installs one device photo and picks it in the photo
 * picker. It then answers the crop request by writing bytes to the requested output file and
 * checks that the uploaded avatar URL serves the same bytes as the activity's temp file.
 */
package com.norvoto.app.ui.screen.user;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import android.support.v4.app.FragmentActivity;

import app.res.ViewIds;
import app.ui.home.tab.MineTabFragment;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.client.LazyApplication;
import com.telvavan.app.lib.ui.photos.DevicePhotos;
import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private LazyApplication app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Kept so the tests can replace the application's user and read it back directly, as a
        // restart would.
        app = (LazyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void anEditedNicknameIsShownOnTheMineTabAfterARestart() {
        TestSupport.signIn("13800138031", "secret1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_nick_layout).performClick();
        // Robolectric only records started activities, so the editor is built here from the intent
        // that the nickname row recorded.
        UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) modify.findViewById(R.id.user_value)).setText("小牛哥");
        modify.findViewById(ViewIds.top_right_layout).performClick();
        // The editor finishes only after its save round trip, so this wait puts the restart after
        // the server has the new name.
        assertTrue(idleUntil(10000, modify::isFinishing));

        // a restart: the program reloads its user from the stored prefs, then the Mine tab asks the server
        app.user = app.loadUser();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineTabFragment mine = new MineTabFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        assertTrue(idleUntil(10000, () -> "小牛哥".contentEquals(mine.userNick.getText())));
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
        TestSupport.signIn("13800138032", "secret1");
        DevicePhotos.install(new byte[]{1, 2, 3});
        shadowOf(app).grantPermissions(UserInfoActivity.PERMISSIONS);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.user_info_icon_layout).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(info).getNextStartedActivityForResult();
        PhotoSingleActivity picker = Robolectric.buildActivity(PhotoSingleActivity.class, toPicker.intent).setup().get();
        // Waiting until the adapter holds two items makes sure that position 1, clicked below,
        // exists.
        assertTrue(idleUntil(5000, () -> picker.imageAdapter.getCount() == 2));
        GridView grid = (GridView) picker.findViewById(ViewIds.child_grid);
        grid.performItemClick(null, 1, 1);
        // Results are not passed between separately built activities, so the picker's result code
        // and intent are handed back by hand.
        shadowOf(info).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the system crop screen writes the cropped picture where it was asked to
        ShadowActivity.IntentForResult toCrop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", toCrop.intent.getAction());
        // The crop request names its output as a Uri in the output extra; writing there plays the
        // crop screen's part.
        write(new File(Uri.parse(toCrop.intent.getParcelableExtra("output").toString()).getPath()), new byte[]{4, 5, 6});
        shadowOf(info).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(idleUntil(10000, () -> app.getUserInfo().avatar.startsWith("http://www.stockapp.example/static/upload/")));
        try (InputStream uploaded = new URL(app.getUserInfo().avatar).openStream()) {
            // The comparison uses tempFile rather than the bytes written above, so it checks that
            // the upload is whatever file the activity kept as its cropped picture.
            assertArrayEquals(Files.readAllBytes(info.tempFile.toPath()), readAll(uploaded));
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop stops when read returns -1 at end of stream; a blocking read into a non-empty
        // buffer returns at least one byte otherwise.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

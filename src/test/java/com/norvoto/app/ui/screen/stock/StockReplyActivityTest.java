/*
 * Covers posting a stock comment with photos. It picks a photo and posts it, then checks that text
 * is required. It checks that an unreadable photo ends the loading with a message, and that a
 * retry without that photo posts one attachment. The static helpers write image files, build the
 * reply screen with permissions granted, and fetch a stock's comments back from the server.
 * StockReplyDetailsActivityTest reuses them. Each test uses its own symbol and user, so the
 * comment counts are not mixed across tests.
 */
package com.norvoto.app.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import app.album.PhotoBean;
import app.config.RemoteApi;
import app.model.rank.Comment;
import app.net.request.Request;
import app.net.response.Response;
import app.http.RequestListener;
import app.net.response2.PagedListResponse;

import com.dorsalin.game.engine.ui.client.R;
import com.dorsalin.game.engine.ui.client.TestSupport;
import com.telvavan.app.lib.ui.photos.PhotoMultipleActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StockReplyActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The comments of a stock as its quote screen asks for them (9009, flag 0). */
    static ArrayList<Comment> comments(String symbol) {
        AtomicReference<PagedListResponse> reply = new AtomicReference<>();
        RemoteApi.getInstance().getComments(symbol, 1, 0, false, new RequestListener() {
            public boolean isAvailable() { return true; }
            public void onStart(Request request) { }
            public void onProgress(Request request, int progress) { }
            public void onComplete(Request request) { }
            public void onError(int resultCode, Request request) { }
            public void onResult(Response response, Request request) { reply.set((PagedListResponse) response); }
        });
        assertTrue(TestSupport.idleUntil(8000, () -> reply.get() != null));
        return reply.get().pagedItems;
    }

    /** A picture in the app's files, as the photo picker hands it back. */
    static PhotoBean photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // ImageIO on the desktop JVM writes a real 64x48 JPEG, so the file decodes, and its byte
        // length goes into the PhotoBean.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return new PhotoBean("Camera", file.length(), name, file.getPath(), true);
    }

    /** A picked file that is no picture, so it decodes to null (as on a device, not as Robolectric's default). */
    static PhotoBean unreadable(String name) throws Exception {
        // Robolectric decodes any bytes by default; turning that off makes these plain text bytes
        // decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), "not a picture".getBytes());
        return new PhotoBean("Camera", file.length(), name, file.getPath(), true);
    }

    /** Opened as the quote screen's comment button opens it, with "stockCode". */
    static StockReplyActivity open(String symbol) {
        // The camera and storage permissions are granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(StockReplyActivity.class, new Intent().putExtra("stockCode", symbol)).setup().get();
    }

    @Test
    public void postsACommentWithAPhotoThatTheStockListsBack() throws Exception {
        TestSupport.signIn("13800138181", "secret1");
        StockReplyActivity reply = open("sh600519");
        ((EditText) reply.findViewById(R.id.edt_content)).setText("业绩稳，继续持有");

        // Clicking grid item 0 opens the photo picker.
        shadowOf((GridView) reply.findViewById(R.id.grid_photo)).performItemClick(0);
        Intent pick = shadowOf(reply).getNextStartedActivity();
        assertEquals(PhotoMultipleActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is limited to three photos.
        assertEquals(3, pick.getIntExtra("MAXSIZE", 0));
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(photo("p1.jpg"));
        // receiveResult sends the picked list back through the screen's result handling, as if the
        // picker had returned it.
        shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", picked));

        reply.getNavigationRightView().performClick();
        assertTrue(TestSupport.idleUntil(10000, reply::isFinishing));
        assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());

        ArrayList<Comment> listed = comments("sh600519");
        assertEquals(1, listed.size());
        assertEquals("业绩稳，继续持有", listed.get(0).content);
        assertEquals(1, listed.get(0).attachments.size());
        // An uploaded attachment has the server's upload path as its URL prefix.
        assertTrue(listed.get(0).attachments.get(0).url.startsWith("http://www.stockapp.example/static/upload/"));
    }

    /** Without text nothing is uploaded or posted, photos or not. */
    @Test
    public void aCommentNeedsText() throws Exception {
        TestSupport.signIn("13800138182", "secret1");
        StockReplyActivity reply = open("sh600036");
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(photo("p2.jpg"));
        // The result handler is called directly with request code 100 instead of going through a
        // started picker intent.
        reply.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        reply.getNavigationRightView().performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // The idle gives any stray upload or post time to happen, so the checks that follow would
        // see it.
        TestSupport.idle(1000);
        assertFalse(reply.isFinishing());
        // The server holds no comment for this symbol, so nothing was posted.
        assertEquals(0, comments("sh600036").size());
    }

    /** A picked photo that can't be decoded ends the loading and says so, instead of waiting for an upload that never comes. */
    @Test
    public void anUnreadablePhotoEndsTheLoadingWithAMessage() throws Exception {
        TestSupport.signIn("13800138183", "secret1");
        StockReplyActivity reply = open("sh600000");
        ((EditText) reply.findViewById(R.id.edt_content)).setText("看好后市");
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(unreadable("p3.jpg"));
        reply.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        reply.getNavigationRightView().performClick();
        assertTrue(TestSupport.idleUntil(5000, () -> "图片处理失败".equals(ShadowToast.getTextOfLatestToast())));
        // The loading view is hidden after the failure, and the screen stays open for another try.
        assertEquals(View.GONE, reply.loadingView.getVisibility());
        assertFalse(reply.isFinishing());
    }

    /** After a photo fails, taking it off and submitting again posts the comment with the other photo once, not its earlier upload too. */
    @Test
    public void submittingAgainWithoutTheFailedPhotoPostsTheComment() throws Exception {
        TestSupport.signIn("13800138184", "secret1");
        StockReplyActivity reply = open("sh601398");
        ((EditText) reply.findViewById(R.id.edt_content)).setText("分红稳定");
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(unreadable("p4.jpg"));
        picked.add(photo("p5.jpg"));
        reply.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        reply.getNavigationRightView().performClick();
        assertTrue(TestSupport.idleUntil(5000, () -> "图片处理失败".equals(ShadowToast.getTextOfLatestToast())));
        // The pause gives the readable photo's request time to complete before the retry.
        TestSupport.idle(2000);

        GridView grid = reply.findViewById(R.id.grid_photo);
        // Position 0 is the unreadable photo; its delete button is clicked on a freshly built grid
        // item.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_del).performClick();
        reply.getNavigationRightView().performClick();
        assertTrue(TestSupport.idleUntil(10000, reply::isFinishing));
        // Exactly one attachment shows the remaining photo was posted once, not together with an
        // earlier upload.
        assertEquals(1, comments("sh601398").get(0).attachments.size());
    }
}

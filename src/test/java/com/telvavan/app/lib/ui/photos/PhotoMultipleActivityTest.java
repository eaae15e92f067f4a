/*
 * Tests the multi-photo picker against the photo store that DevicePhotos.install fills at the
 * start of each test. The grid screen lists a camera cell followed by the device photos, opens the
 * browser screen for a result when a photo is tapped, and returns the chosen photos as a list in
 * the "images" extra. The tests check that the caller's MAXSIZE limit holds in the browser, that a
 * pick made in the grid shows in the browser and can be undone there, and that a camera photo is
 * still returned after the grid was recreated while the camera was open.
 */
package com.telvavan.app.lib.ui.photos;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;

import app.album.PhotoBean;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoMultipleActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void picksUpToTheCallersLimitInTheBrowserAndReturnsThePicks() throws Exception {
        // Three tiny files are enough; the test checks counts and paths, not image content.
        DevicePhotos.install(new byte[]{1}, new byte[]{2}, new byte[]{3});
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoMultipleActivity.class).putExtra("MAXSIZE", 2);
        PhotoMultipleActivity grid = Robolectric.buildActivity(PhotoMultipleActivity.class, open).setup().get();
        // Polled for up to 5000 ms because the grid may fill only after the photos are loaded.
        assertTrue(idleUntil(5000, () -> grid.imageAdapter.getCount() == 4)); // the camera cell and 3 photos

        // a tap on the first photo opens the browser on it
        ((GridView) grid.findViewById(ViewIds.child_grid)).performItemClick(null, 1, 1);
        // Position 1 is the first photo, since position 0 is the camera cell.
        ShadowActivity.IntentForResult toBrowser = shadowOf(grid).getNextStartedActivityForResult();
        PhotoBrowerActivity browser = Robolectric.buildActivity(PhotoBrowerActivity.class, toBrowser.intent).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(ViewIds.view_pager);
        CheckBox pick = (CheckBox) browser.findViewById(ViewIds.checkbox_selected);
        // Taps the pick box on pages 0, 1 and 2; with MAXSIZE 2 the first two stay picked, and the
        // third tap is rejected, leaving the box unticked and the counter at 2/2.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            pick.performClick();
        }
        assertFalse(pick.isChecked()); // the third is over the limit of 2
        assertEquals("完成(2/2)", browser.rightView.getText().toString());

        // The done button finishes the browser; its result is fed to the grid, which then sets its
        // own result for its caller.
        browser.rightView.performClick();
        shadowOf(grid).receiveResult(toBrowser.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        List<PhotoBean> picked = (List<PhotoBean>) shadowOf(grid).getResultIntent().getSerializableExtra("images");
        List<String> paths = new ArrayList<>();
        for (PhotoBean p : picked) paths.add(p.path);
        // The returned paths are those of the first album's first two photos, in that order,
        // matching the two picked pages.
        assertEquals(java.util.Arrays.asList(grid.albums.get(0).sets.get(0).path, grid.albums.get(0).sets.get(1).path), paths);
    }

    @Test
    public void theBrowserShowsAPhotoPickedInTheGridAsPicked() throws Exception {
        DevicePhotos.install(new byte[]{1}, new byte[]{2});
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoMultipleActivity.class).putExtra("MAXSIZE", 2);
        PhotoMultipleActivity grid = Robolectric.buildActivity(PhotoMultipleActivity.class, open).setup().get();
        GridView cells = (GridView) grid.findViewById(ViewIds.child_grid);
        // Two photos plus the camera cell give a count of 3.
        assertTrue(idleUntil(5000, () -> grid.imageAdapter.getCount() == 3));

        // the first photo's box is ticked in the grid, then the photo is opened
        ((CheckBox) grid.imageAdapter.getView(1, null, cells).findViewById(ViewIds.child_checkbox)).performClick();
        // getView builds the first photo's cell directly so its box can be ticked without laying
        // out the grid.
        cells.performItemClick(null, 1, 1);
        Intent toBrowser = shadowOf(grid).getNextStartedActivityForResult().intent;
        PhotoBrowerActivity browser = Robolectric.buildActivity(PhotoBrowerActivity.class, toBrowser).setup().get();
        CheckBox pick = (CheckBox) browser.findViewById(ViewIds.checkbox_selected);
        // The browser takes the picks over from the grid, so its box starts ticked.
        assertTrue(pick.isChecked());

        pick.performClick(); // unpicks it
        // With nothing picked the button text drops the count, and unpicking in the browser also
        // clears the flag on the grid's photo entry.
        assertEquals("完成", browser.rightView.getText().toString());
        assertFalse(grid.albums.get(0).sets.get(0).checked);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPhotoTakenWhileTheScreenWasRecreatedIsReturned() throws Exception {
        DevicePhotos.install(new byte[]{1});
        // FileProvider keeps the storage roots it resolved (an earlier test's dirs) in a static cache
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // as on a phone, the camera folder lies under the shared storage that FileProvider's external-path names
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoMultipleActivity.class);
        // The controller is kept so the same screen can be recreated below.
        ActivityController<PhotoMultipleActivity> controller = Robolectric.buildActivity(PhotoMultipleActivity.class, open).setup();
        PhotoMultipleActivity grid = controller.get();
        assertTrue(idleUntil(5000, () -> grid.imageAdapter.getCount() == 2));

        ((GridView) grid.findViewById(ViewIds.child_grid)).performItemClick(null, 0, 0); // the camera cell
        // The camera file's path is read right after the camera cell is tapped, before recreation.
        String taken = grid.cameraFile.getAbsolutePath();
        PhotoMultipleActivity again = controller.recreate().get(); // e.g. the phone turned while the camera app was up
        // The result comes with null data, so the recreated screen can find the photo only through
        // what it kept across recreation.
        again.onActivityResult(1, Activity.RESULT_OK, null);

        List<PhotoBean> images = (List<PhotoBean>) shadowOf(again).getResultIntent().getSerializableExtra("images");
        assertEquals(taken, images.get(0).path);
    }
}

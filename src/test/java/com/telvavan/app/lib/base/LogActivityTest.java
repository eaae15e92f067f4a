/*
 * Checks the hidden log viewer: pressing volume down on a screen opens it only when the music
 * volume is already 0, and its log stays hidden until the unlock word is typed. pressVolumeDown
 * builds a screen, sends one key-down event and returns the intent that screen started, or null.
 * Today's log file is written first, so the viewer has a line to show.
 */
package com.telvavan.app.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.res.ViewIds;
import app.storage.StorageUtils;
import com.norvoto.app.ui.popup.AppCouponShowActivity;
import com.norvoto.app.ui.popup.StockForecastReasonActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    private static Intent pressVolumeDown(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void volumeDownAtVolumeZeroOpensTheLogWhichTheUnlockWordShows() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The file is named after today's date in yyyy-MM-dd under the log folder, which is the
        // file the viewer shows.
        StorageUtils.getInstance().writeFile("/telvavan/log/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt",
                "java.lang.IllegalStateException: boom\n".getBytes(), false);
        // both base activities (telvavan and app.ui.base): not while the volume is up, yes at 0
        for (Class<? extends Activity> screen : Arrays.asList(AppCouponShowActivity.class, StockForecastReasonActivity.class)) {
            // Music and ring are both set to 5 so the refusal is checked with sound up; only music
            // is then lowered to 0, and that alone opens the viewer.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
            audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
            assertNull(pressVolumeDown(screen));
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            assertEquals(LogActivity.class.getName(), pressVolumeDown(screen).getComponent().getClassName());
        }

        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // The log area starts gone; typing the unlock word is enough to show it, with no button
        // press.
        assertEquals(View.GONE, log.logLayout.getVisibility());
        ((EditText) log.findViewById(ViewIds.et_pwd)).setText("devuser");
        assertEquals(View.VISIBLE, log.logLayout.getVisibility());
        assertEquals("java.lang.IllegalStateException: boom\n", ((TextView) log.findViewById(ViewIds.tv_log)).getText().toString());
    }
}

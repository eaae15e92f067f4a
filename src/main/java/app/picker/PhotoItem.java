/*
 * Holder pairing a file and path with a notification builder; offset is stored as the argument
 * plus 100.
 */
package app.picker;

import android.support.v4.app.NotificationCompat;

import java.io.File;

public class PhotoItem {
    public int offset = 0;
    public int state = 0;
    public File file = null;
    public String filePath = "";
    public NotificationCompat.Builder holder = null;
    public PhotoItem(int offset) {
        // For example, new PhotoItem(5) stores offset 105.
        this.offset = offset + 100;
    }
}

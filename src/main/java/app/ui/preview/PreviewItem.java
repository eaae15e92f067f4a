/*
 * Holds what one preview page shows: an optional bitmap, a path or URL to load, and a placeholder
 * resource.
 */
package app.ui.preview;

import android.graphics.Bitmap;

public class PreviewItem {
    public String url;
    public Bitmap bitmap;
    public int placeholderResId;

    public PreviewItem() {
    }

    public PreviewItem(String url, int placeholderResId) {
        this.url = url;
        this.placeholderResId = placeholderResId;
    }
}

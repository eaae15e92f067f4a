/*
 * Builds the album list from the device's external image store. loadAlbums queries JPEG and PNG
 * rows ordered by modification date and hands the cursor to groupByFolder. groupByFolder buckets
 * the rows into PhotoBean lists keyed by parent directory name. Each bucket then becomes an
 * AlbumBean whose cover is its first photo.
 */
package app.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class AlbumLoader {
    public ContentResolver resolver;
    /**
     * Created by the first getInstance call and kept for the process, so later callers reuse the
     * first context's resolver.
     */
    public static AlbumLoader instance;


    public AlbumLoader(Context context) {
        this.resolver = context.getContentResolver();
    }

    public static AlbumLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumLoader(context);
        }
        return instance;
    }

    /**
     * Groups by the parent directory's name only, so folders with the same name on different paths
     * share one list.
     */
    public final HashMap<String, List<PhotoBean>> groupByFolder(Cursor cursor) {
        HashMap<String, List<PhotoBean>> groupMap = new HashMap<String, List<PhotoBean>>();
        // Consumes the cursor from its current position; loadAlbums closes it afterwards.
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
            String displayName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
            File parentFile = new File(path);
            String parentName = parentFile.getParentFile().getName();

            List<PhotoBean> photoBeans;
            PhotoBean photoBean;
            // Both branches build the same bean; only whether the list is fetched or new differs.
            if (groupMap.containsKey(parentName)) {
                photoBeans = groupMap.get(parentName);
                photoBean = new PhotoBean(parentName, size, displayName, path, false);
            } else {
                photoBeans = new ArrayList<>();
                photoBean = new PhotoBean(parentName, size, displayName, path, false);
            }
            // Rows arrive oldest first, so inserting at the front leaves each list newest first.
            // For example, files modified at times 1, 2, 3 end up ordered 3, 2, 1.
            photoBeans.add(0, photoBean);
            groupMap.put(parentName, photoBeans);
        }
        return groupMap;
    }

    public List<AlbumBean> loadAlbums() {
        Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                null, "mime_type=? or mime_type=?",
                new String[]{"image/jpeg", "image/png"}, Media.DATE_MODIFIED);
        HashMap<String, List<PhotoBean>> photoMap;
        try {
            photoMap = groupByFolder(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
        // Albums come out in HashMap order, which is unspecified.
        for (Entry<String, List<PhotoBean>> entry : photoMap.entrySet()) {
            String folderName = entry.getKey();
            // Every list holds at least one photo, because lists are only created when a row is
            // added; index 0 is the most recently modified.
            final PhotoBean photoBean = entry.getValue().get(0);
            AlbumBean albumBean = new AlbumBean(folderName, entry.getValue().size(),
                    entry.getValue(), photoBean.path);
            albumBeans.add(albumBean);
        }
        return albumBeans;
    }


}

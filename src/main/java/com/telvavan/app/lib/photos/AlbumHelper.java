/*
 * Reads JPEG and PNG images from external media storage and groups them by the name of the folder
 * that holds each file, producing one album per folder with its photo list, count and cover path.
 * getFolders runs the query and closes the cursor, capacity walks the rows into a map, and
 * getFolders then turns each map entry into an album. One helper instance is shared through
 * newInstance.
 */
package com.telvavan.app.lib.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.album.AlbumBean;
import app.album.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 读取多媒体文件夹
 *
 */
public class AlbumHelper {

    private Context context;
    private ContentResolver contentResolver;
    private static AlbumHelper instance;

    private AlbumHelper(Context context){
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * The Context from the first call is the one kept; contexts passed on later calls are ignored
     * because the existing instance is returned.
     */
    public static AlbumHelper newInstance(Context context){
        if(instance == null){
            instance = new AlbumHelper(context);
        }
        return instance;
    }

    public List<AlbumBean> getFolders(){
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only rows whose MIME type is image/jpeg or image/png are returned, ordered by
        // modification time, oldest first under the default ascending order.
        Cursor cursor = contentResolver.query(uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg","image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        HashMap<String, List<PhotoBean>> hashMap;
        try {
            hashMap = capacity(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<AlbumBean> albums = new ArrayList<AlbumBean>();
        // HashMap iteration order is not defined, so the album list has no set order.
        for (Map.Entry<String, List<PhotoBean>> entry : hashMap.entrySet()){
            String name = entry.getKey();
            // Because capacity inserts each photo at index 0, a list is in reverse cursor order,
            // so its first photo, used as the cover, is the most recently modified one in that
            // folder.
            PhotoBean photoBean = entry.getValue().get(0);

            AlbumBean albumBean = new AlbumBean(name, entry.getValue().size(), entry.getValue(), photoBean.path);
            albums.add(albumBean);
        }
        return albums;
    }

    private HashMap<String, List<PhotoBean>> capacity(Cursor cursor){

        HashMap<String, List<PhotoBean>> folders = new HashMap<String,List<PhotoBean>>();
        while (cursor.moveToNext()) {

            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

            // Only the last component of the parent directory is used, so /a/Camera/x.jpg and
            // /b/Camera/y.jpg fall into the same album "Camera".
            String folderName = (new File(path)).getParentFile().getName();

            List<PhotoBean> list;
            if(folders.containsKey(folderName)){
                list = folders.get(folderName);
                // Adding at index 0 reverses the order: rows read as p1, p2, p3 end up as [p3, p2,
                // p1].
                list.add(0,new PhotoBean(folderName, size, title, path, false));
            }else{
                list = new ArrayList<PhotoBean>();
                list.add(0,new PhotoBean(folderName, size, title,path, false));
            }
            folders.put(folderName, list);
        }
        return folders;
    }//capacity

}

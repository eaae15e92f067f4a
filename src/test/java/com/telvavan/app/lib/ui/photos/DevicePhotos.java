package com.telvavan.app.lib.ui.photos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.album.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** Test fixture: the device's photo store (MediaStore images), holding pictures under DCIM/Camera. */
public class DevicePhotos extends ContentProvider {

    static final List<File> pictures = new ArrayList<>();

    /** Writes the pictures under DCIM/Camera and puts them in the photo store; returns their files. */
    public static List<File> install(byte[]... contents) throws IOException {
        pictures.clear();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < contents.length; i++) {
            File f = new File(dir, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(contents[i]);
            }
            pictures.add(f);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(DevicePhotos.class));
        // the thumbnail loader is made when its class loads, as in a new process; TestSupport.startServer
        // drops every singleton, this one included
        BitmapLoader.instance = new BitmapLoader();
        return new ArrayList<>(pictures);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME});
        for (int i = 0; i < pictures.size(); i++) {
            File f = pictures.get(i);
            // a lookup by path (selection "_data=?") finds only that picture
            if (args != null && selection != null && selection.startsWith(MediaStore.Images.Media.DATA) && !f.getPath().equals(args[0])) continue;
            c.addRow(new Object[]{i + 1, f.getPath(), f.length(), f.getName()});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

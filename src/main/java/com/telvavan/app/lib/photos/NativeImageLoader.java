package com.telvavan.app.lib.photos;

import android.graphics.Bitmap;
import android.graphics.Point;

import app.album.BitmapLoader;

/**
 * Loads local images scaled to a target size off the main thread; BitmapLoader does the decoding
 * and keeps the memory cache.
 */
public class NativeImageLoader {

    private static NativeImageLoader instance = new NativeImageLoader();

    public static NativeImageLoader getInstance() {
        return instance;
    }

    /**
     * Returns the cached bitmap at once and never calls back; on a miss returns null and calls back
     * on the caller's Looper thread when the image is decoded.
     */
    public Bitmap loadNativeImage(String path, Point point, final NativeImageCallBack callBack) {
        return BitmapLoader.getInstance().getOrLoadBitmap(path, point, new BitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                callBack.onImageLoader(bitmap, path);
            }
        });
    }

    /**
     * Always decodes, without the cache; the callback runs on the caller's Looper thread.
     */
    public void loadImage(String path, Point point, final NativeImageCallBack callBack) {
        BitmapLoader.getInstance().loadBitmapAsync(path, point, new BitmapLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                callBack.onImageLoader(bitmap, path);
            }
        });
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}

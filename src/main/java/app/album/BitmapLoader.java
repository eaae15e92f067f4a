/*
 * In-memory bitmap cache with a single background decoding thread. getOrLoadBitmap returns a
 * cached bitmap at once, or returns null and decodes the file down-sampled toward a target size.
 * The decoded result goes to LoadCallback on the calling thread's Handler and is then cached.
 * loadBitmapAsync decodes the same way but never reads or fills the cache. The shared instance is
 * created eagerly when the class loads.
 */
package app.album;

import android.support.v4.util.LruCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
    public LruCache<String, Bitmap> memoryCache;
    public ExecutorService executor;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    public static BitmapLoader instance = new BitmapLoader();

    public BitmapLoader() {
        // a quarter of the max heap, in KB
        int memoryCache_kb = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
        // Capacity and sizeOf both use kilobytes. For example, a 256 MB heap gives 65536 KB of
        // cache.
        memoryCache = new LruCache<String, Bitmap>(memoryCache_kb) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // The pixel bytes of the bitmap: a 1000x1000 ARGB bitmap has 4000 row bytes, so
                // 4000*1000/1024 = 3906 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        // One thread, so decodes run one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
    }


    public static BitmapLoader getInstance() {
        return instance;
    }

    /**
     * Keeps an existing entry and ignores null results from failed decodes.
     */
    public final void putBitmap(String path, Bitmap bitmap) {
        if (getBitmap(path) == null && bitmap != null)
            memoryCache.put(path, bitmap);
    }


    public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqWidth == 0) {
            return 1;
        }

        int width = options.outWidth;
        int height = options.outHeight;
        // 1 means no down-sampling.
        int inSampleSize = 1;

        // both sides are compared against the requested width
        if (width > reqWidth || height > reqWidth) {
            float widthRatio = (float) width / (float) reqWidth;
            float heightRatio = (float) height / (float) reqHeight;
            // Takes the smaller rounded ratio. A 1000x500 image with a 200x200 request gives width
            // ratio 5 and height ratio 2.5, which rounds to 3, so inSampleSize is 3.
            int ratio = Math.round(widthRatio) < Math.round(heightRatio) ? Math.round(widthRatio) : Math.round(heightRatio);
            inSampleSize = ratio;
        }
        return inSampleSize;
    }

    public final Bitmap decodeSampledFile(String path, int thumbWidth, int thumbHeight) {
        try {
            System.out.println(path + "-" + thumbWidth + "-" + thumbHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, thumbWidth, thumbHeight);
            // The second pass decodes the pixels at the computed sample size.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return null;
        }
    }


    public final Bitmap getBitmap(String path) {
        return memoryCache.get(path);
    }

    public interface LoadCallback {
        public void onBitmapLoaded(Bitmap bitmap, String path);
    }


    public void loadBitmapAsync(final String path, Point size, final LoadCallback callback) {
        final Point point = size;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, typically the main thread. The callback runs there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap) msg.obj;
                callback.onBitmapLoaded(bitmap, path);
            }

        };

        Runnable decode = new Runnable() {
            @Override
            public void run() {
                // A null size passes 0, which makes calculateInSampleSize return 1, so the
                // full-resolution image is decoded.
                Bitmap bitmap = decodeSampledFile(path, point == null ? 0 : point.x, point == null ? 0 : point.y);
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        };

        executor.execute(decode);
    }

    public Bitmap getOrLoadBitmap(final String path, Point size, final LoadCallback callback) {
        final Point point = size;
        Bitmap bitmap = getBitmap(path);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap) msg.obj;
                callback.onBitmapLoaded(bitmap, path);
            }

        };

        // On a cache hit the callback is never invoked; the caller uses the returned bitmap
        // directly.
        if (bitmap == null) {
            Runnable decode = new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = decodeSampledFile(path, point == null ? 0 : point.x, point == null ? 0 : point.y);
                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    // Caching happens after the message is sent, so the callback may run before
                    // the bitmap is in the cache.
                    putBitmap(path, bitmap);
                }
            };
            executor.execute(decode);
        }
        return bitmap;
    }



}

package com.telvavan.app.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * Decodes a file scaled down by a power of two until it fits within width x height; null when
     * it cannot be read.
     */
    public static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to the file as JPEG at quality 100; false when it fails.
     */
    public static boolean saveBitmapFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 群头像：the bitmaps in a grid on a light background, one per cell and in list order; up to 4
     * in a 2x2 grid, more in a 3x3 grid of at most 9. Null bitmaps leave their cell empty.
     */
    public static Bitmap combine(List<Bitmap> bitmaps, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.rgb(0xdd, 0xdd, 0xdd));
        int count = Math.min(bitmaps.size(), 9);
        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        int gap = 4;
        int cellW = (width - gap * (columns + 1)) / columns;
        int cellH = (height - gap * (columns + 1)) / columns;
        int rows = (count + columns - 1) / columns;
        int top = (height - rows * cellH - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            Bitmap bmp = bitmaps.get(i);
            if (bmp == null) {
                continue;
            }
            int row = i / columns;
            // A short last row is centred, e.g. 3 images give one on top and two below.
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int left = (width - inRow * cellW - (inRow - 1) * gap) / 2 + (i % columns) * (cellW + gap);
            int y = top + row * (cellH + gap);
            canvas.drawBitmap(bmp, null, new Rect(left, y, left + cellW, y + cellH), null);
        }
        return result;
    }
}

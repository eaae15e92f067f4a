/*
 * Renders text as a QR code bitmap with ZXing, can overlay a centred logo, and writes the result
 * as a JPEG under the FileManager root path. createQRImage encodes the content into a BitMatrix
 * with fixed charset, error-correction and margin hints. It copies the matrix pixel by pixel into
 * an ARGB bitmap, passes that to addLogo when a logo is given, and then compresses it to the file.
 * Failures show up only as a false return, with exceptions printed.
 */
package com.norvoto.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telvavan.app.lib.file.FileManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成逻辑
 */
public class QRCodeUtil {

    /**
     * 默认的二维码包含字符集
     */
    private static final String DEFAULT_CHARSET = "utf-8";
    /**
     * 二维码容错率，这里设置最高(H)
     */
    private static final ErrorCorrectionLevel DEFAULT_ERROR_CORRECTION_LEVEL = ErrorCorrectionLevel.H;
    /**
     * 二维码边距，这里设置为2
     */
    private static final int DEFAULT_MARGIN = 2;

    /**
     * 生成二维码图片
     * @param content   需要生成二维码得内容
     * @param width     二维码图片的宽度
     * @param height    二维码图片的高度
     * @param logoBitmap    二维码图片的log图标,可以为空
     * @param path      生成二维码图片后存储的相对路径
     * @return 是否生成并保存成功
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logoBitmap, String path){

        // Null or empty content returns false before any encoding or file creation.
        if(content == null || "".equals(content)){
            return false;
        }

        try{
            // 配置二维码生成的一些基本参数
            Map<EncodeHintType,Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, DEFAULT_CHARSET);
            hst.put(EncodeHintType.ERROR_CORRECTION, DEFAULT_ERROR_CORRECTION_LEVEL);
            hst.put(EncodeHintType.MARGIN, DEFAULT_MARGIN);
            // 生成二维码转换成 BitMatrix格式
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, width, height, hst);
            // 绘图所需的颜色数据
            int[] pixels = new int[width * height];

            //按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for(int x = 0;x < height;x++){
                // The outer variable walks rows and the inner one columns, so bitMatrix.get takes
                // (column, row) and pixels fills row-major; for width 200, row 3, column 5 lands
                // at index 3*200+5 = 605.
                for(int y = 0;y < width;y++){
                    // Set modules become opaque black and unset ones opaque white, so the bitmap
                    // has no transparent pixels.
                    if(bitMatrix.get(y,x)){
                        pixels[x*width + y] = 0xff000000;
                    }else{
                        pixels[x*width + y] = 0xffffffff;
                    }
                }
            }
            // 生成bitmap类型的二维码图片
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            // 填充色素
            bitmap.setPixels(pixels,0,width,0,0,width,height);

            if(logoBitmap != null){
                // 绘制logo
                bitmap =  addLogo(bitmap,logoBitmap);
            }

            // 将bitmap压缩保存到文件中
            if(bitmap != null){
                // The relative path is appended directly to the root path string with no separator
                // inserted. Try-with-resources closes the stream whether or not compression
                // succeeds.
                try(FileOutputStream out = new FileOutputStream(FileManager.getInstance().getRootPath() + path)){
                    if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
                        return true;
                    }
                }
            }

        }catch (WriterException | IOException e){
            // 异常打印日志
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 向二维码图片中加入logo
     * @param qrBitmap  二维码图片
     * @param logoBitmap logo图片
     * @return bitmap
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
        if (qrBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return qrBitmap;
        }

        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();

        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        // A zero-sized code yields null, which makes createQRImage skip saving and return false; a
        // zero-sized logo leaves the code unchanged.
        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return qrBitmap;
        }

        // logo大小为二维码整体大小的1/5
        float scaleFactor = qrWidth * 1.0f / 5 / logoWidth;
        Bitmap result = null;
        // Code and logo are composed on a new bitmap, so qrBitmap itself is not drawn on.
        Bitmap mBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(mBitmap);
            //drawBitmap的第二个和第三个参数代表绘制Bitmap的左上角位置
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Scaling about the image centre and then drawing the logo centred in unscaled
            // coordinates keeps it centred after scaling. For a 500-pixel-wide code and a
            // 200-pixel-wide logo the factor is 500/5/200 = 0.5, so the logo ends up 100 pixels
            // wide, and its height shrinks by the same factor.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);

            canvas.save();

            canvas.restore();
            result = mBitmap;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }
}

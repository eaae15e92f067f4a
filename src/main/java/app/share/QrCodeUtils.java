/*
 * Renders text as a black-and-white QR bitmap with ZXing and can draw a logo scaled into its
 * center. The result is written as a JPEG under the external storage root. saveQrCode drives the
 * flow and calls overlayLogo only when a logo is given; a failure in either step makes it return
 * false.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.storage.StorageUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

	/**
	 * 将二维码和图片结合，生成带有图标的二维码图片
	 *
	 * @param dest 目标图片，代表二维码
	 * @param src 源图片，代表App的Logo
	 *
	 * @return 生成的Bitmap对象
	 */
	public static Bitmap overlayLogo(Bitmap dest, Bitmap src) {
		if (dest == null) {
			return null;
		}
		if (src == null) {
			return dest;
		}

		int destWidth = dest.getWidth();
		int destHeight = dest.getHeight();
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		if (destWidth == 0 || destHeight == 0) {
			return null;
		}
		if (srcWidth == 0 || srcHeight == 0) {
			return dest;
		}

		// The logo is scaled so its drawn width is a fifth of the code's width: for a 500 px code
		// and a 200 px logo, scaleSize is 0.5 and the logo is drawn 100 px wide.
		float scaleSize = destWidth * 1.0f / 5 / srcWidth;
		Bitmap mbp = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(mbp);
			canvas.drawBitmap(dest, 0, 0, null);
			// Scaling about the canvas center keeps a centered logo centered: in that example, the
			// logo placed at x 150..350 maps to 200..300.
			canvas.scale(scaleSize, scaleSize, destWidth / 2, destHeight / 2);
			canvas.drawBitmap(src, (destWidth - srcWidth) / 2, (destHeight - srcHeight) / 2, null);
			canvas.save();
			canvas.restore();
		}
		catch (Exception e) {
			mbp = null;
			e.printStackTrace();
		}

		return mbp;
	}

	/**
	 * 生成二维码，并将二维码图片保存到指定路径
	 *
	 * @param content 二维码中包含的文本内容 
	 * @param width 二维码图片的宽度 
	 * @param height 二维码图片的高度 
	 * @param logo 二维码中心的Logo图标
	 * @param path 二维码图片要保存到的目标路径
	 *
	 * @return True if the image was saved, false otherwise.
	 */
	public static boolean saveQrCode(String content, int width, int height, Bitmap logo, String path) {
		if (content == null || "".equals(content)) {
			return false;
		}

		Bitmap code = null;
		// 生成二维码图片
		try {
			// 配置参数
	        Map<EncodeHintType, Object> hints = new HashMap<>();
	        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
	        // H is the highest QR error-correction level, giving the most redundancy for the area
	        // the logo may cover.
	        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 2);
	        // 生成QRCode图片的命令
	        QRCodeWriter writer = new QRCodeWriter();
	        BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
	        int[] pixels = new int[width * height];
	        for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Set modules become opaque black and the rest opaque white, stored row by row
					// at index y * width + x.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
	        }
			code = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			code.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		catch (WriterException e) {
			e.printStackTrace();
			return false;
		}

		if (logo != null) {
			code = overlayLogo(code, logo);
		}
		if (code == null) {
			return false;
		}

		boolean flag = false;
		FileOutputStream fos = null;
    	try {
    		// path is appended directly to the external root string, so any separator between them
    		// must come from one of the two.
    		fos = new FileOutputStream(StorageUtils.getInstance().getExternalRoot() + path);
			flag = code.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
    	catch (IOException e) {
    		e.printStackTrace();
    	}
    	finally {
    		if (fos != null) {
    			try {
    				fos.close();
    			}
    			catch (IOException e) {
    				// A failed close overrides a successful compress, so the method reports false.
    				flag = false;
    				e.printStackTrace();
    			}
    		}
    	}

		return flag;
	}

}

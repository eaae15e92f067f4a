/*
 * Encodes text as a QR code with ZXing and paints its modules black on white into an ARGB bitmap.
 * A logo, if given, is scaled into the centre, and the result is written as a full-quality JPEG
 * under FileManager's root. Invalid arguments and thrown exceptions both end in false.
 */
package com.seldelor.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telvavan.app.lib.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成：内容编码为二维码图片，中间可叠加 logo，保存为 JPEG 文件
 */
public class QRCodeUtil {

	/**
	 * @param content 二维码内容
	 * @param width   图片宽度（像素）
	 * @param height  图片高度（像素）
	 * @param logo    中间的 logo，可为 null
	 * @param path    保存路径（FileManager 根目录下的相对路径）
	 * @return 是否生成并保存成功
	 */
	public static boolean createQRImage(String content, int width, int height, Bitmap logo, String path) {
		try {
			if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
				return false;
			}
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// H is the highest error correction level, which leaves the most room for modules
			// hidden under a logo; MARGIN 1 keeps a one-module quiet zone.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major: with width 300, module (x 5, y 2) lands at index 2 * 300 + 5 =
					// 605.
					pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}

			FileManager fileManager = FileManager.getInstance();
			// The parent folders of the relative path must exist before the file can be created.
			if (!fileManager.checkParentAndCreate(path)) {
				return false;
			}
			File file = fileManager.createNewFile(path);
			FileOutputStream fos = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * logo 缩放到二维码宽度的 1/5 并画在中间
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		// The logo is scaled to cover a fifth of the code's width: a 500 px code and a 200 px logo
		// give 500 / 5 / 200 = 0.5, a 100 px logo; height uses the same factor, keeping its shape.
		float scale = srcWidth / 5f / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
		// The logo is placed centred in unscaled coordinates, and the canvas scales about the
		// centre, so it stays centred at its new size.
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
		return bitmap;
	}
}

/*
 * Scans QR codes from the camera preview or from one picture picked in the album. Once the surface
 * exists and camera permission is granted, the camera starts previewing and a one-shot callback
 * delivers a single frame. Each frame is decoded in the callback, and if it yields no usable
 * result the next frame is requested, so frames are decoded one at a time until a result leaves
 * the screen. handleResult opens a user card for a wgcj link or a web page for a website, and
 * otherwise shows a toast.
 */
package com.seldelor.app.zbar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.ui.html.WebViewActivity;
import com.seldelor.app.ui.screen.chat.UserCardActivity;

import app.album.PhotoBean;

import java.util.ArrayList;

/**
 * 扫一扫：相机预览中识别二维码，或从相册选一张二维码图片识别（没有相机时）。好友二维码（链接参数 wgcj 为
 * Base64 编码的用户ID）打开该用户名片，网址打开网页，其他内容提示无效并继续扫描
 */
public class CaptureActivity extends LazyNavigationActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA };
	private static final int REQUEST_PICTURE = 0x000065;

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * True while a frame is being decoded, so requestFrame registers no second callback in the
	 * meantime.
	 */
	private boolean decoding = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_capture);
		registerHeadComponent();
		setHeadTitle("扫一扫");
		setRightLabel("相册");

		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onRightAction() {
		startActivityForResult(PhotoSingleActivity.class, REQUEST_PICTURE);
	}

	/**
	 * 识别相册中选出的二维码图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
			// Only the first picked image is decoded.
			ArrayList<PhotoBean> images = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
			Bitmap bmp = BitmapFactory.decodeFile(images.get(0).path);
			String text = null;
			if (bmp != null) {
				int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
				bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
				// RGBLuminanceSource turns the ARGB pixels into the grey levels the binarizer
				// works on.
				text = decode(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels));
			}
			if (text == null) {
				showToast("无效二维码");
			} else {
				handleResult(text);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// 没有相机权限时先申请，授权后在 onRequestPermissionsResult 中打开相机
		if (PermissionUtil.getInstance().checkPermission(this, PERMISSIONS)) {
			openCamera(holder);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If the surface is already gone when permission is granted, the camera opens on the next
		// surfaceCreated instead.
		if (PermissionUtil.getInstance().onPermissionsResult(this, permissions, grantResults) && surfaceHolder != null) {
			openCamera(surfaceHolder);
		}
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for a portrait screen; the frame bytes passed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			showToast("无法打开相机，请检查相机权限");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		releaseCamera();
	}

	private void requestFrame() {
		if (camera != null && !decoding) {
			// A one-shot callback delivers a single frame and then unregisters, so scanning goes
			// on only through onPreviewFrame calling back here.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || camera == null) {
			return;
		}
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the scan area; the first width * height bytes of the preview data
		// form the luminance plane read here.
		String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false));
		decoding = false;
		if (text == null || !handleResult(text)) {
			requestFrame();
		}
	}

	/**
	 * 二维码的文字，未识别到时为 null
	 */
	private String decode(LuminanceSource source) {
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// The reader is reset after every attempt, found or not, before it decodes the next
			// source.
			reader.reset();
		}
	}

	/**
	 * 处理识别结果，返回 true 表示已处理并离开扫描页面
	 */
	private boolean handleResult(String text) {
		int index = text.indexOf("wgcj=");
		if (index >= 0) {
			try {
				// Everything after the five characters of "wgcj=", to the end of the text, is
				// Base64-decoded as UTF-8; if that throws, the text falls through to the invalid
				// case.
				String userId = new String(android.util.Base64.decode(text.substring(index + 5), android.util.Base64.DEFAULT), "UTF-8");
				startActivity(UserCardActivity.class, "userId", userId);
				finish();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (StringTools.isWebsite(text)) {
			startActivity(WebViewActivity.class, "url", text);
			finish();
			return true;
		}
		showToast("无效二维码");
		return false;
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops, so no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}

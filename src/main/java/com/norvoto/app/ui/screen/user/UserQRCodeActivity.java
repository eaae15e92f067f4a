/*
 * Shows the user's QR code for the "url" extra with their avatar, and lets them save a picture of
 * it, open the scanner or share. onCreate prepares the target file and display options, then
 * initViews starts a worker thread. That thread renders the QR image to a cache file, decodes it
 * and posts the Bitmap to handler. On the main thread, handler sets the image and loads the
 * avatar. The right button runs saveQrImage, which snapshots contentLayout without its bottom
 * buttons, writes it as JPEG and asks the media scanner to index it.
 */
package com.norvoto.app.ui.screen.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.storage.StorageUtils;
import app.toolkit.StringUtils;
import app.share.QrCodeUtils;

import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.norvoto.app.ui.popup.AppShareActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.io.File;
import java.io.FileOutputStream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 用户二维码页面
 */
public class UserQRCodeActivity extends LazyNavigationActivity {

	/**
	 * Read from the "url" extra in onCreate. It must be set before initViews starts the thread
	 * that encodes it.
	 */
	private String qrUrl;

	private RelativeLayout contentLayout;
	private ImageView qrImage;
	private ImageView userIcon;
	private LinearLayout bottomLayout;

	/**
	 * Created in onCreate only when its parent directory could be made. Otherwise it stays null,
	 * opening the stream in saveQrImage throws, and the catch shows the failure toast.
	 */
	private File shareImageFile;

	// 默认的加载图片选项
	private DisplayImageOptions displayOptions;

	private LazyApplication app;

	// 接收生成的二维码图片的Handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 二维码图片赋值
			qrImage.setImageBitmap((Bitmap) msg.obj);
			// 赋值头像信息

			if (StringUtils.isHttpUrl(app.getUserInfo().avatar)) {
				displayImageWithOptions(app.getUserInfo().avatar, userIcon, displayOptions);
			} else {
				displayImageWithOptions("http://www.app-server.example/static/" + app.getUserInfo().avatar, userIcon, displayOptions);
			}
		}
	};

	/**
	 * 按钮的点击监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qr_code_save_local_layout: {
				// 扫一扫
				openActivityForResult(UserScanActivity.class, 0x100);
				break;
			}

			// Passes the "register" type and the user's id as target, with QQ sharing enabled, to
			// the share screen.
			case R.id.qr_code_share: {

				// 分享好友
				Intent toScreen = new Intent(UserQRCodeActivity.this, AppShareActivity.class);
				toScreen.putExtra("type", "register");
				toScreen.putExtra("target", app.getUserInfo().userId);
				toScreen.putExtra("shareQQ", true);
				startActivity(toScreen);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Capture View to Bitmap.
	 */
	public static Bitmap captureView(View v) {

		Bitmap screenshot;
		// The bitmap takes the view's current size, so the view must already be laid out;
		// createBitmap rejects a zero width or height. The view then draws itself into that
		// bitmap.
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screenshot);
		v.draw(c);
		return screenshot;
	}

	/**
	 * 保存二维码
	 */
	private void saveQrImage() {

		// Try-with-resources closes the stream on both paths. Any exception, from capture,
		// compress or the broadcast, ends in the single failure toast.
		try (FileOutputStream fos = new FileOutputStream(shareImageFile)) {

			// 截图前隐藏底部布局
			bottomLayout.setVisibility(View.GONE);

			Bitmap bitmap = captureView(contentLayout);
			// 再重新显示
			bottomLayout.setVisibility(View.VISIBLE);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// 通知系统更新相册
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(shareImageFile);
			intent.setData(uri);
			sendBroadcast(intent);
			showToast("保存成功 存储路径：" + shareImageFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			showToast("保存失败");
		}
	}

	@Override
	public void onRightClick() {
		saveQrImage();
	}

	private void initDisplayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.mipmap.ic_error);
		builder.showImageOnFail(R.mipmap.ic_error);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		// Rounds the avatar's corners with a 24-pixel radius.
		builder.displayer(new RoundedBitmapDisplayer(24));
		displayOptions = builder.build();
	}

	private void initViews() {
		// 关联视图
		contentLayout = (RelativeLayout) findViewById(R.id.screen_content_layout);
		qrImage = (ImageView) findViewById(R.id.img_qr);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		bottomLayout = (LinearLayout) findViewById(R.id.qr_code_bottom_layout);

		// 启动线程处理二维码图片
		new Thread(new Runnable() {
			public void run() {
				try {
					// The QR code is a square 4/5 of the screen width (1080 becomes 864 pixels)
					// and gets no logo. It is read back from the same relative path under the
					// external storage root. If saveQrCode returns false or throws, no message is
					// sent and the image stays empty.
					if (QrCodeUtils.saveQrCode(qrUrl, screenWidth * 4 / 5, screenWidth * 4 / 5, null, "/telvavan/cache/temp/QRCode.jpg")) {
						Bitmap temp = BitmapFactory.decodeFile(StorageUtils.getInstance().getExternalRoot() + "/telvavan/cache/temp/QRCode.jpg");
						Message msg = new Message();
						msg.obj = temp;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		// 事件绑定
		findViewById(R.id.qr_code_save_local_layout).setOnClickListener(clickListener);
		findViewById(R.id.qr_code_share).setOnClickListener(clickListener);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (LazyApplication) this.getApplication();
		qrUrl = this.getIntent().getStringExtra("url");

		this.setContentView(R.layout.screen_user_qr_code);

		this.initNavigationBar();
		this.setNavigationTitle("我的二维码");
		this.setLeftText("");
		this.setRightText("保存");

		StorageUtils storage = StorageUtils.getInstance();
		if (storage.createParentDir("/telvavan/cache/temp/shareImage.jpg")) {
			shareImageFile = storage.createFile("/telvavan/cache/temp/shareImage.jpg");
		}

		// The options must exist before initViews starts the thread, because handler passes them
		// when loading the avatar.
		initDisplayOptions();
		// 初始化视图
		initViews();
	}
}

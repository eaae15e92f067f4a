/*
 * Shows the user's avatar, nickname, signature and a QR code, and lets the user share a snapshot
 * of the screen. The QR image is built on a background thread, written to a temp file, decoded and
 * handed to the main thread through handler. The right header action saves the content layout as a
 * JPEG at sharePath and, if that worked, opens a share popup whose four targets read that file.
 * chooseTaskId records which target was picked; two targets report task status at once, the other
 * two when the "task_share_success" broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.seldelor.app.ui.screen.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.file.FileManager;
import com.telvavan.app.lib.utils.Base64;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.utils.QRCodeUtil;
import com.seldelor.app.utils.ShareUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MineQRCodeActivity extends LazyNavigationActivity{

	/**
	 * Path of the screen snapshot written by onRightAction and read by every share target.
	 */
	private static final String sharePath = FileManager.getInstance().getRootPath() + "/telvavan/cache/temp/shareImage.jpg";
	
	private LazyApplication mApp;
	
	private ImageView imgQr;
	private PopupWindow sharePopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_mine_qrcode);
		
		mApp = (LazyApplication) this.getApplication();
		
		registerHeadComponent();
		this.setHeadTitle("我的二维码");
		
		this.getRightLayout().setVisibility(View.VISIBLE);
		setRighImage(R.mipmap.share_ic);
		
		// Both temp paths are passed to checkParentAndCreate before anything writes to them.
		FileManager.getInstance().checkParentAndCreate("/telvavan/cache/temp/QRCode.jpg");
		FileManager.getInstance().checkParentAndCreate("/telvavan/cache/temp/shareImage.jpg");
		
		receiver = new TaskShareBroadcastReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("task_share_success");
		// From Android 13 a receiver needs an export flag; this one is not exported, so only
		// broadcasts from inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myFilter);
		}
		
		registerComponent();
	}
	

	@Override
	public void onDestroy() {
		// The popup is dismissed before teardown so it does not stay attached to a destroyed
		// window.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRightAction() {
		
		//截取页面内容保存为分享图片
		RelativeLayout contentLayout = (RelativeLayout) this.findViewById(R.id.screen_content_layout);
		// The drawing cache gives a bitmap of the laid-out content, which becomes the shared
		// picture.
		contentLayout.setDrawingCacheEnabled(true);
		Bitmap viewBitmap = contentLayout.getDrawingCache();
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sharePath);
			viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// Setting fos to null after closing keeps the finally block from closing it again.
			fos = null;
			// The popup only opens after the snapshot was written, so a failed write shows no
			// share choices.
			showShareDialog();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 注册组件
	 */
	private void registerComponent() {
		
		ImageView userIcon = (ImageView) this.findViewById(R.id.user_icon);
		String url = mApp.getUserElement().iconUrl;
		if(!StringTools.isWebsite(url)){
			url = ConnectionManager.IMG_SERVER_HOST + mApp.getUserElement().iconUrl;
		}
		ImageLoader.getInstance().displayImage(url, userIcon, options, new AnimateDisplayListener());
		
		TextView userNick = (TextView) this.findViewById(R.id.user_nick);
		// An empty nickname falls back to a label built from userCode.
		userNick.setText(!StringTools.isNull(mApp.getUserElement().nickName) ? mApp.getUserElement().nickName : "用户"+mApp.getUserElement().userCode);
		
		TextView userSign = (TextView) this.findViewById(R.id.user_sign);
		userSign.setText(!StringTools.isNull(mApp.getUserElement().sign) ? mApp.getUserElement().sign : "无个性，不签名");
		
		TextView hintTxt = (TextView) this.findViewById(R.id.textView1);
		hintTxt.setText(Html.fromHtml("<font color=\"#1ea7e5\">打开玩股成金</font><br>扫一扫上面的二维码，加我为好友"));
		
		imgQr = (ImageView) this.findViewById(R.id.img_qr);
		// QR generation and file work run off the main thread; only the finished bitmap comes back
		// through handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				try{
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_qr_logo);
					// The QR side is four fifths of mWidth, so with mWidth 1080 it is 864 pixels
					// square, with the logo bitmap passed in.
					boolean isOk = QRCodeUtil.createQRImage("http://mobile.qrapp.example?wgcj="+Base64.encode(mApp.getUserElement().userId), mWidth * 4/5, mWidth * 4/5, bmp, "/telvavan/cache/temp/QRCode.jpg");
					// If creation fails, no message is sent and the QR view stays empty.
					if(isOk){
						Bitmap codeBmp = BitmapFactory.decodeFile(FileManager.getInstance().getRootPath() + "/telvavan/cache/temp/QRCode.jpg");
						
						Message msg = new Message();
						msg.obj = codeBmp;
						handler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the thread that created it, so the QR bitmap is set on the view from the main
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			imgQr.setImageBitmap((Bitmap) msg.obj);
		};
	};
	
	/**
	 * 显示分享窗口
	 */
	private void showShareDialog() {
		
		// The popup and its listeners are built once and reused for later shares.
		if(sharePopup == null){
		
			View popupWindowView = inflate(R.layout.share_selected_popup);
			sharePopup = new PopupWindow(popupWindowView, -1, -2, true);
			sharePopup.setAnimationStyle(R.style.photo_catalog_show);
			sharePopup.setBackgroundDrawable(new BitmapDrawable());
			sharePopup.setOutsideTouchable(true);
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
	
				@Override
				public void onDismiss() {
					DeviceUtil.setWindonwAlpha(MineQRCodeActivity.this, 1f);
				}
			});
			
			View v = popupWindowView.findViewById(R.id.qq_hy_layout);
			v.setOnClickListener(shareListener);
	
			v = popupWindowView.findViewById(R.id.qq_kj_layout);
			v.setOnClickListener(shareListener);
	
			v = popupWindowView.findViewById(R.id.wx_hy_layout);
			v.setOnClickListener(shareListener);
	
			v = popupWindowView.findViewById(R.id.wx_pyq_layout);
			v.setOnClickListener(shareListener);
		}
		
		if(!sharePopup.isShowing()){
			// The window is dimmed to 0.6 while the popup shows, and the dismiss listener brings
			// it back to 1.
			DeviceUtil.setWindonwAlpha(this, 0.6f);
			sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Holds the id of the last share target picked, so the broadcast receiver reports status for
	 * that target.
	 */
	private String chooseTaskId = "";
	private TaskShareBroadcastReceiver receiver;

	private class TaskShareBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context content, Intent intent) {

			if (intent.getAction().equals("task_share_success")) {
				// Reports status for the target picked last, using chooseTaskId as set by the
				// share listener.
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId, false, MineQRCodeActivity.this);
			}
		}
		
	}
	
	
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.wx_pyq_layout:{
					// The two picture-share targets decode the snapshot file and wait for the
					// success broadcast before reporting task status.
					chooseTaskId = "1";
					
					Bitmap bmp = BitmapFactory.decodeFile(sharePath);
					
					ShareUtils.shareWeChatPicture(mApp, 1, bmp);
				}
					break;
					
				case R.id.wx_hy_layout: {
					chooseTaskId = "4";
					
					Bitmap bmp = BitmapFactory.decodeFile(sharePath);
					ShareUtils.shareWeChatPicture(mApp, 0, bmp);
				}
					break;
					
				case R.id.qq_hy_layout: {
					chooseTaskId = "3";

					ShareUtils.shareToQQImg(MineQRCodeActivity.this, mApp, sharePath, true);
					
					// The two path-based targets report task status right after starting the
					// share, without waiting for a broadcast.
					ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId, false, MineQRCodeActivity.this);
				}
					break;
					
				case R.id.qq_kj_layout: {

					chooseTaskId = "2";

					ShareUtils.shareToQQImg(MineQRCodeActivity.this, mApp, sharePath, false);
					
					ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId, false, MineQRCodeActivity.this);
				}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * 图片加载动画
	 */
	private static class AnimateDisplayListener extends SimpleImageLoadingListener {
	
	    /**
	     * Static and synchronized, so each image URI fades in only on its first display in the
	     * process, across all instances.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    	
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}

/*
 * Base screen that moves request callbacks onto its own Handler and adds shared helpers for
 * images, navigation, the status bar, the keyboard and the toolbar. Each RequestListener callback
 * wraps its arguments in a Message with a fixed what code, and handleRequestMessage later routes
 * that code to an overridable hook such as onRequestStart or onResponseSuccess. So the hooks run
 * on the handler's thread, whatever thread the callback came from. onCreate records the screen
 * size and the audio service, builds the image option sets, pushes the activity onto ActivityStack
 * and reports a page start. onDestroy reports the page end, pops the activity and releases the
 * status bar. initLoadingView and initToolbar look up views by id, so they only work once the
 * content view is set.
 */
package app.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import android.support.v7.app.AppCompatActivity;

import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.ViewIds;

import com.telvavan.app.lib.base.LogActivity;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import com.gyf.barlibrary.ImmersionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BaseActivity extends AppCompatActivity implements RequestListener {

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the activity; every callback below posts here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseActivity.dispatchMessage(BaseActivity.this, msg);
		}
	};

	/**
	 * Static bridge from the anonymous Handler to the instance's final router.
	 */
	public static void dispatchMessage(BaseActivity base, Message msg) {
		base.handleRequestMessage(msg);
	}

	// load image related///////////
	public DisplayImageOptions errorOptions;
	public DisplayImageOptions plainOptions;
	public DisplayImageOptions loadingOptions;
	public ImageLoadingListener imageListener = new FadeInImageListener();
	// ///////////

	public int screenWidth;
	public int screenHeight;
	public AudioManager audioManager;
	public View loadingView;

	public ImmersionBar statusBar;

	///////////////// handle request call back ////////////////

	public void onRequestError(int error, Request req) {
		// Codes 2002, 2001 and -100 each pick a toast text, and any other code shows no toast. The
		// request id is printed only when a request is given, so an error raised from a -100
		// response, where req is null, prints nothing.
		String err = "";
		if (error == 2002)
			err = "网络连接错误";
		else if (error == 2001)
			err = "无网络连接，请检查网络";
		else if (error == -100)
			err = "会话超时";
		if (err.length() > 0)
			this.showToast(err);
		if (req != null)
			System.out.println("====== ERROR ==== " + req.getRequestId());
	}

	// for override;
	public void onRequestStart(Request req) {
		// The default start hook only shows loadingView, and it does nothing while loadingView is
		// null.
		this.showLoading(req.getRequestId());
	}

	// for override;
	public void onRequestSuccess(Request req, int progress) {

	}

	// for override;
	public void onResponseSuccess(int requestId, Response res) {

	}

	public void onRequestFinished(Request req) {
		// Hides the loading view that onRequestStart showed.
		this.hideLoading(req.getRequestId());
	}

	/**
	 * Runs on the handler thread. The codes are 1000 for start, 2000 for a parsed response, 3000
	 * for progress, -1000 for finished and -2000 for an error; unknown codes are ignored.
	 */
	public final void handleRequestMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			onRequestStart((Request) msg.obj);
			break;
		case 2000: {
			Response res = (Response) msg.obj;
			// A response with code -100 goes to onRequestError with no request instead of
			// onResponseSuccess; a response with code 0, for example, reaches
			// onResponseSuccess(requestId, res).
			if (res.getCode() == -100)
				onRequestError(res.getCode(), null);
			else
				onResponseSuccess(msg.arg1, res);

		}
			break;
		case 3000:
			onRequestSuccess((Request) msg.obj, msg.arg1);
			break;
		case -1000:
			onRequestFinished((Request) msg.obj);
			break;
		case -2000:
			onRequestError(msg.arg1, (Request) msg.obj);
			break;
		}
	}

	@Override
	public void onError(int errorCode, Request req) {
		// The error code travels in arg1 and the request in obj; handleRequestMessage picks them
		// up under -2000.
		Message msg = new Message();
		msg.what = -2000;
		msg.obj = req;
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	@Override
	public boolean isAvailable() {
		// Checks only the active network, and runs directly on the caller's thread, not through
		// the handler.
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		// With no active network info this returns false, as does a present network that reports
		// unavailable.
		return false;
	}

	@Override
	public void onProgress(Request req, int progress) {
		Message msg = new Message();
		// The progress value rides in arg1, so onRequestSuccess receives it as its second
		// argument.
		msg.what = 3000;
		msg.obj = req;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Request req) {
		Message msg = new Message();
		// Only the request is sent, and arg1 stays 0.
		msg.what = -1000;
		msg.obj = req;
		handler.sendMessage(msg);
	}

	@Override
	public void onStart(Request req) {
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = req;
		handler.sendMessage(msg);
	}

	@Override
	public void onResult(Response res, Request req) {
		Message msg = new Message();
		msg.what = 2000;
		// The request id goes into arg1, because handleRequestMessage passes arg1 to
		// onResponseSuccess as the requestId.
		msg.arg1 = req.getRequestId();
		// Replaces whatever data the parser stored with the request's tag, so onResponseSuccess
		// reads the tag back through getData().
		res.setData(req.getTag());
		msg.obj = res;
		handler.sendMessage(msg);
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * loading view
	 */
	public void showLoading(int requestId) {

		// requestId is not used, so one view serves every request.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading(int requestId) {

		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	// -------------------

	public void openActivity(Class<?> activityClass) {
		Intent intent = new Intent(BaseActivity.this, activityClass);
		// Calls the superclass startActivity directly, so a startActivity override in a subclass
		// is not used here.
		super.startActivity(intent);
	}

	public void openActivityWithExtra(Class<?> activityClass, String name, Serializable extra) {
		Intent intent = new Intent(BaseActivity.this, activityClass);
		// The extra must be Serializable, and the started screen reads it back under the same
		// name.
		intent.putExtra(name, extra);
		super.startActivity(intent);
	}

	// -----------forResult 方式
	public void openActivityForResult(Class<?> activityClass, int requestCode) {
		Intent intent = new Intent(BaseActivity.this, activityClass);
		// The result comes back to onActivityResult with this requestCode.
		super.startActivityForResult(intent, requestCode);
	}

	public void openActivityForResultWithExtra(Class<?> activityClass, String name, Serializable extra, int requestCode) {
		Intent intent = new Intent(BaseActivity.this, activityClass);
		intent.putExtra(name, extra);
		super.startActivityForResult(intent, requestCode);
	}

	public void initLoadingView() {
		// Needs the content view to be set first; loadingView stays null if the layout has no view
		// with this id.
		loadingView = this.findViewById(ViewIds.screen_loading_layout);
	}

	/**
	 * 状态栏相关
	 */
	public void initStatusBar() {
		// Kept in a field so onDestroy can call destroy() on it; stays null if this method is never
		// called.
		statusBar = ImmersionBar.with(this);
		// ImmersionBar settings take effect on init(), so the transparency setting has to come
		// before it.
		statusBar.transparentStatusBar();
		statusBar.init();
	}

	@TargetApi(19)
	public final void setTranslucentFlag(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// With on=true the translucent-status bit is OR-ed in; with on=false only that bit is
		// cleared, and every other flag keeps its value.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// setAttributes pushes the changed flags back to the window.
		win.setAttributes(winParams);
	}

	public void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists from API 19, which is why this guard matches
		// @TargetApi(19) on setTranslucentFlag.
		if (Build.VERSION.SDK_INT >= 19) {

			setTranslucentFlag(true);
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			tintManager.setTintEnabled(true);
			// 使用指定颜色着色
			tintManager.setTintResource(ColorIds.colorPrimary);
			tintManager.apply();
		}
	}

	// 软键盘始终隐藏
	public void setAdjustPan() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 键盘相关
	 */
	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With HIDE_NOT_ALWAYS a keyboard shown with SHOW_FORCED stays up; the EditText only
		// supplies its window token.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 以编程方式展开布局 */
	public View inflateView(int layoutId) {
		// A null root means the layout's root layout params are not applied until the view is
		// added to a parent.
		return LayoutInflater.from(this).inflate(layoutId, null);
	}

	// --------------------- 图片处理相关 -------------------
	// 构建三套图片显示配置
	public void initImageOptions() {

		// errorOptions and plainOptions differ only in the CircleBitmapDisplayer arguments;
		// loadingOptions uses the loading drawable and has no displayer.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(DrawableIds.ic_error);
		builder.showImageForEmptyUri(DrawableIds.ic_error);
		builder.showImageOnFail(DrawableIds.ic_error);
		// Memory caching, disk caching and EXIF orientation are on in all three sets.
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.displayer(new CircleBitmapDisplayer(-1, 5.0F));
		errorOptions = builder.build();

		DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
		builder2.showImageOnLoading(DrawableIds.ic_error);
		builder2.showImageForEmptyUri(DrawableIds.ic_error);
		builder2.showImageOnFail(DrawableIds.ic_error);
		builder2.cacheInMemory(true);
		builder2.cacheOnDisk(true);
		builder2.considerExifParams(true);
		builder2.displayer(new CircleBitmapDisplayer(0, 1.0F));
		plainOptions = builder2.build();

		DisplayImageOptions.Builder builder3 = new DisplayImageOptions.Builder();
		// builder3 sets no displayer, so the library's default displayer is used.
		builder3.showImageForEmptyUri(DrawableIds.bg_img_loading);
		builder3.showImageOnFail(DrawableIds.bg_img_loading);
		builder3.showImageOnLoading(DrawableIds.bg_img_loading);
		builder3.cacheInMemory(true);
		builder3.cacheOnDisk(true);
		builder3.considerExifParams(true);
		loadingOptions = builder3.build();
	}

	public void displayImage(String uri, ImageView view) {
		// Uses errorOptions, so initImageOptions must have run (onCreate runs it), and the shared
		// ImageLoader must be initialized before the first call.
		ImageLoader.getInstance().displayImage(uri, view, errorOptions, imageListener);
	}

	public void displayImageWithOptions(String uri, ImageView view, DisplayImageOptions disoptions) {
		ImageLoader.getInstance().displayImage(uri, view, disoptions, imageListener);
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取屏幕分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		// The screen size is captured once, here.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Runs right after super.onCreate, so a subclass can display images in its own onCreate
		// once it has called super.
		initImageOptions();

		// 每次onCreate，放入堆栈
		ActivityStack.push(this);

		// The last element of ActivityStack.activities names the page for the analytics start
		// event, and the same name is printed to stdout.
		if (ActivityStack.activities.size() > 0) {
			System.out.println("JIGUANG-----" + ActivityStack.activities.get(ActivityStack.activities.size() - 1).getClass().getSimpleName());
			JAnalyticsInterface.onPageStart(this, ActivityStack.activities.get(ActivityStack.activities.size() - 1).getClass().getSimpleName());
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (ActivityStack.activities.size() > 0) {
			// The page end is reported with the last stack entry before pop removes this activity,
			// which matches the name sent to onPageStart.
			JAnalyticsInterface.onPageEnd(this, ActivityStack.activities.get(ActivityStack.activities.size() - 1).getClass().getSimpleName());
		}
		ActivityStack.pop(this);

		if (statusBar != null) {
			statusBar.destroy();
		}
	}

	// 按下音量减键时，若铃声或媒体音量为 0，则打开日志页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// videovolumn reads the ring stream and videovolumn2 the music stream, and either one
			// at 0 is enough; for example ring 0 and music 7 opens LogActivity.
			int videovolumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			int videovolumn2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (videovolumn == 0 || videovolumn2 == 0) {
				openActivity(LogActivity.class);
			}
		}
		// The key still goes on to the default handling, so the volume changes as usual.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏软键盘并关闭该activity
	 */
	public void closeActivity() {
		setAdjustPan();
		finish();
	}

	public void finishWithResult(int resultCode) {
		// Sets a result with no data, and finish() delivers it to the screen that called
		// openActivityForResult.
		this.setResult(resultCode);
		finish();
	}

	public void finishWithResultIntent(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	public void setResultData(int resultCode, Intent data) {
		// Same as finishWithResultIntent, so it also finishes the activity.
		finishWithResultIntent(resultCode, data);
	}

	// -----------标题栏: back on the left, the title, and a right button that ends the screen with OK
	public TextView toolbarTitle;
	public TextView rightView;

	public void initToolbar() {
		// The title, right and left ids must all exist in the content view; a missing left or
		// right view throws on setOnClickListener.
		toolbarTitle = (TextView) findViewById(ViewIds.title);
		rightView = (TextView) findViewById(ViewIds.right);
		findViewById(ViewIds.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackAction, so a subclass can change what back does.
				onBackAction();
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with RESULT_OK and no Intent data.
				finishWithResult(RESULT_OK);
			}
		});
	}

	public void setToolbarTitle(String title) {
		// initToolbar must run first, or toolbarTitle is null.
		toolbarTitle.setText(title);
	}

	public void setRightText(String text) {
		rightView.setText(text);
	}

	public View getRightView() {
		return rightView;
	}

	public void onBackAction() {
		finish();
	}

	public void setActionBarTitle(String title) {
		setTitle(title);
	}

	public void setupWindow() {
		// Only sets up the status bar through ImmersionBar.
		initStatusBar();
	}

	public void initData() {
	}

	public static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static and shared by every listener instance on every screen. This class only adds to
		 * it, so each URI fades in at most once while the process lives.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		// 图片首次加载完成时做 500ms 的显示动画
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// A null bitmap skips the animation, and its URI is not recorded.
			if (loadedImage != null) {
				// The target view is cast, so it has to be an ImageView.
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

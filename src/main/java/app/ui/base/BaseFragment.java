/*
 * Fragment version of the base screen: request callbacks become Messages on the fragment's Handler
 * and are routed by the same codes to overridable hooks. It also adds helpers for the loading
 * view, toasts, navigation and images. Helpers that need a Context go through getActivity(), so
 * they need the fragment to be attached. initLoadingView also needs the fragment's view, so it
 * only works after onCreateView. onCreate builds the image options; nothing here touches the
 * activity stack or analytics.
 */
package app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import android.support.v4.app.Fragment;

import app.http.RequestListener;
import app.net.request.Request;
import app.net.response.Response;
import app.res.DrawableIds;
import app.res.ViewIds;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BaseFragment extends Fragment implements RequestListener {

	/**
	 * Bound to the Looper of the thread that constructs the fragment; each callback below posts
	 * here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseFragment.dispatchMessage(BaseFragment.this, msg);
		}
	};

	public static void dispatchMessage(BaseFragment base, Message msg) {
		base.handleRequestMessage(msg);
	}

	// load image related///////////
	public DisplayImageOptions errorOptions;
	public DisplayImageOptions loadingOptions;
	public ImageLoadingListener imageListener = new FragmentFadeInImageListener();
	// ///////////

	public View loadingView; // 全局LOADING

	////////////////////////////////////////////////////////////////

	public void onRequestError(int error, Request req) {

		// Unlike the activity version, unknown codes return early and nothing is printed, while
		// each of the three known codes shows a toast.
		String err = "";
		if (error == 2002)
			err = "网络连接错误";
		else if (error == 2001)
			err = "无网络连接，请检查网络";
		else if (error == -100)
			err = "会话超时";
		else
			return;
		showToast(err);
	}

	// for override;
	public void onRequestStart(Request req) {
		// The default hook only shows loadingView, if there is one.
		this.showLoading(req.getRequestId());
	}

	// for override;
	public void onRequestSuccess(Request req, int progress) {

	}

	// for override;
	public void onResponseSuccess(int requestId, Response res) {

	}

	public void onRequestFinished(Request req) {
		this.hideLoading(req.getRequestId());
	}

	/**
	 * Uses the same code table as the activity: 1000 for start, 2000 for a response, 3000 for
	 * progress, -1000 for finished and -2000 for an error.
	 */
	public final void handleRequestMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			onRequestStart((Request) msg.obj);
			break;
		case 2000: {
			Response res = (Response) msg.obj;
			// Response code -100 shows the -100 toast through onRequestError with a null request.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Builds errorOptions and loadingOptions before any subclass can display an image.
		initImageOptions();
	}

	@Override
	public void onError(int errorCode, Request req) {
		Message msg = new Message();
		// The error code goes in arg1 and the request in obj, handled under -2000.
		msg.what = -2000;
		msg.obj = req;
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	@Override
	public boolean isAvailable() {
		// Needs an attached fragment; with no active network info this returns false.
		ConnectivityManager connectivity = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	@Override
	public void onProgress(Request req, int progress) {
		Message msg = new Message();
		// The progress value rides in arg1 and reaches onRequestSuccess as its second argument.
		msg.what = 3000;
		msg.obj = req;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Request req) {
		Message msg = new Message();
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
		// The request id goes in arg1, and the response's data is replaced by the request's tag,
		// as in the activity.
		msg.arg1 = req.getRequestId();
		res.setData(req.getTag());
		msg.obj = res;
		handler.sendMessage(msg);
	}

	public void initLoadingView() {
		// getView() is null until onCreateView returns, so this only works after it.
		loadingView = getView().findViewById(ViewIds.screen_loading_layout);
	}

	public void showLoading(int requestId) {
		// requestId is not used; one view serves every request.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading(int requestId) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void showToast(String msg) {
		// getActivity() supplies the Context; a detached fragment shows nothing.
		if (getActivity() == null)
			return;
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void openActivity(Class<?> activityClass) {
		// Needs an attached fragment, since the Intent takes its package from getActivity().
		Intent intent = new Intent(getActivity(), activityClass);
		super.startActivity(intent);
	}

	public void openActivityWithExtra(Class<?> activityClass, String name, Serializable extra) {
		Intent intent = new Intent(this.getActivity(), activityClass);
		// The extra must be Serializable and is read back under the same name.
		intent.putExtra(name, extra);
		super.startActivity(intent);
	}

	/** 以编程方式展开布局 */
	public View inflateView(int layoutId) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// A null root means the root layout params are not applied until the view gets a parent.
		return inflater.inflate(layoutId, null);
	}

	// --------------------- 图片处理相关 -------------------
	// 构建图片显示配置，第一套构建后未保存
	public void initImageOptions() {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(DrawableIds.ic_error);
		builder.showImageForEmptyUri(DrawableIds.ic_error);
		builder.showImageOnFail(DrawableIds.ic_error);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.displayer(new CircleBitmapDisplayer(-1, 5.0F));
		builder.build();

		// This set becomes errorOptions with CircleBitmapDisplayer(0, 2.0F), unlike BaseActivity's
		// errorOptions, which uses CircleBitmapDisplayer(-1, 5.0F).
		DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
		builder2.showImageOnLoading(DrawableIds.ic_error);
		builder2.showImageForEmptyUri(DrawableIds.ic_error);
		builder2.showImageOnFail(DrawableIds.ic_error);
		builder2.cacheInMemory(true);
		builder2.cacheOnDisk(true);
		builder2.considerExifParams(true);
		builder2.displayer(new CircleBitmapDisplayer(0, 2.0F));
		errorOptions = builder2.build();

		DisplayImageOptions.Builder builder3 = new DisplayImageOptions.Builder();
		builder3.showImageForEmptyUri(DrawableIds.bg_img_loading);
		builder3.showImageOnFail(DrawableIds.bg_img_loading);
		builder3.showImageOnLoading(DrawableIds.bg_img_loading);
		builder3.cacheInMemory(true);
		builder3.cacheOnDisk(true);
		builder3.considerExifParams(true);
		// loadingOptions matches the activity's loading set, with the loading drawable and no
		// displayer.
		loadingOptions = builder3.build();
	}

	public void displayImageWithOptions(String uri, ImageView view, DisplayImageOptions disoptions) {
		ImageLoader.getInstance().displayImage(uri, view, disoptions, imageListener);
	}

	public void displayImage(String uri, ImageView view) {
		// Uses errorOptions, which here is built with CircleBitmapDisplayer(0, 2.0F).
		ImageLoader.getInstance().displayImage(uri, view, errorOptions, imageListener);
	}

	public static class FragmentFadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Kept apart from the activity listener's list, so a URI that already faded in on an
		 * activity fades in again the first time a fragment shows it.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		// 图片首次加载完成时做 500ms 的显示动画
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// A null bitmap skips the animation and leaves the URI unrecorded.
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

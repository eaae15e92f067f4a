/*
 * Provides a base for fragments: it caches the screen size, builds three image display presets,
 * and moves network request callbacks onto one thread. Each NetworkResultListener callback packs
 * its task or response into a Message and posts it to netHandler. onHandleAction then switches on
 * the code and calls an overridable hook, so subclass hooks never run on the caller's thread. The
 * progress hooks show or hide one loading panel that registerProgressPanel finds in the fragment
 * view. Images go through the ImageLoader singleton with a listener that fades in each URI only
 * the first time.
 */
package com.telvavan.app.lib.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvavan.app.lib.R;
import com.telvavan.app.lib.assigner.network.NetConst;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseFragment extends Fragment implements NetworkResultListener{

	/**
	 * Codes for Message.what; each must stay distinct because onHandleAction switches on them.
	 */
	public static final int Handler_ShowProgress_Code = 1000;
	public static final int Handler_CloseProgress_Code = -1000;
	public static final int Handler_Finished_Code = 2000;
	public static final int Handler_Error_Code = -2000;
	public static final int Handler_Progress_Code = 3000;

	/**
	 * Stays null until registerProgressPanel runs, and while it is null the show and close methods
	 * do nothing.
	 */
	private View progressPanel;
	
	protected DisplayImageOptions options;
	protected DisplayImageOptions optionsNoWhite;
	protected DisplayImageOptions optionsNormal;
	/**
	 * Each fragment has its own listener, but its record of displayed URIs is static and so shared
	 * by every fragment.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	

	//Save Screen Info
	protected int mWidth, mHeight;


	//Network handler
	private Handler netHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			onHandleAction(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills mWidth and mHeight before building the presets that loadImage depends on, so a
		// subclass that overrides onCreate must call super first.
		DisplayMetrics metric=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth=metric.widthPixels;
		mHeight=metric.heightPixels;
		initDisplayImageOption();
	}

	protected void registerProgressPanel(){
		// Uses getView(), so it works only after onCreateView has returned a view containing
		// screen_loading_layout.
		progressPanel=getView().findViewById(R.id.screen_loading_layout);
	}
	
	protected View inflate(int layoutID){
		return LayoutInflater.from(this.getActivity()).inflate(layoutID, null);
	}
	
	public View getProgressPanel(){
		return progressPanel;
	}

	public void showToast(String content){
		// A detached fragment has no Context for a toast, which matters when a handler message
		// arrives after detach.
		if(this.getActivity()==null){
			return;
		}
		Toast.makeText(this.getActivity(),content,Toast.LENGTH_SHORT).show();
	}


	protected void startActivity(Class<?> clazz){
		Intent intent=new Intent(getActivity(),clazz);
		super.startActivity(intent);
	}

	protected void startActivity(Class<?> clazz,String key,Serializable value){
		Intent intent=new Intent(getActivity(),clazz);
		intent.putExtra(key, value);
		super.startActivity(intent);
	}

	/**
	 * Starting from the Fragment delivers the result to this fragment's onActivityResult with the
	 * same requestCode.
	 */
	protected void startActivityForResult(Class<?> clazz,int requestCode){
		Intent intent=new Intent(getActivity(),clazz);
		super.startActivityForResult(intent, requestCode);
	}

	protected void startActivityForResult(Class<?> clazz,String key,Serializable value,int requestCode){
		Intent intent=new Intent(getActivity(),clazz);
		intent.putExtra(key, value);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * 显示等待Dialog
	 * @param cmd
	 */
	protected void showProgressDialog(int cmd){
		// All requests share one panel, so with overlapping requests the first close hides it.
		if(progressPanel!=null){
			progressPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭和取消等待Dialog
	 * @param cmd
	 */
	protected void closeProgressDialog(int cmd){
		if(progressPanel!=null){
			progressPanel.setVisibility(View.GONE);
		}
	}


	@Override
	public boolean checkNetworkState() {
		boolean flag=false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if (networkinfo != null) {
			return networkinfo.isAvailable();
		}
		return flag;
	}

	@Override
	public void onShowProgress(RequestTask task) {
		// These callbacks only package their arguments and post them; the real work happens later
		// in onHandleAction.
		Message msg=new Message();
		msg.what=Handler_ShowProgress_Code;
		msg.obj=task;
		netHandler.sendMessage(msg);
	}

	@Override
	public void onProgress(RequestTask task, int progress) {
		Message msg=new Message();
		msg.what=Handler_Progress_Code;
		msg.obj=task;
		msg.arg1=progress;
		netHandler.sendMessage(msg);
	}

	@Override
	public void onCloseProgress(RequestTask task) {
		Message msg=new Message();
		msg.what=Handler_CloseProgress_Code;
		msg.obj=task;
		netHandler.sendMessage(msg);
	}

	@Override
	public void onError(int errorCode, RequestTask task) {
		Message msg=new Message();
		msg.what=Handler_Error_Code;
		msg.obj=task;
		msg.arg1=errorCode;
		netHandler.sendMessage(msg);
	}

	@Override
	public void onNetwork(Response response, RequestTask task) {
		Message msg=new Message();
		msg.what=Handler_Finished_Code;
		// arg1 carries the command id and the task's tag is copied onto the response, so
		// onNetworkAction gets both without the task.
		msg.arg1=task.getCmdId();
		response.setTag(task.getTag());
		msg.obj=response;
		netHandler.sendMessage(msg);
	}

	private void onHandleAction(Message msg){
		switch(msg.what){
		case BaseFragment.Handler_Finished_Code://Load Finished
			// A finished response with status -100 goes to onErrorAction with a null task, so
			// overrides of onErrorAction must accept null.
			Response response=(Response)msg.obj;
			// -100: session timed out
			if(response.getStatusCode()==-100){
				onErrorAction(response.getStatusCode(),null);
			}else{
				onNetworkAction(msg.arg1, response);
			}
			break;
		case BaseFragment.Handler_Error_Code://Error Network Connect
			RequestTask task_error=(RequestTask)msg.obj;
			onErrorAction(msg.arg1,task_error);
			break;
		case BaseFragment.Handler_Progress_Code://http progress
			RequestTask task_progress=(RequestTask)msg.obj;
			onProgressAction(task_progress,msg.arg1);
			break;
		case BaseFragment.Handler_CloseProgress_Code://close progress
			RequestTask task_close=(RequestTask)msg.obj;
			onCloseProgressAction(task_close);
			break;
		case BaseFragment.Handler_ShowProgress_Code://show progress
			RequestTask task_show=(RequestTask)msg.obj;
			onShowProgressAction(task_show);
			break;
		default:
			break;
		}
	}

	protected void onShowProgressAction(RequestTask task){
		showProgressDialog(task.getCmdId());
	}

	protected void onProgressAction(RequestTask task,int progress){}

	protected void onCloseProgressAction(RequestTask task){
		closeProgressDialog(task.getCmdId());
	}

	protected void onNetworkAction(int id,Response response){}

	protected void onErrorAction(int errorCode,RequestTask task){
		// Only the two NetConst network errors and -100 produce a toast; any other code is dropped
		// unless a subclass overrides this.
		if(errorCode==NetConst.Error_NetWork_Exception){
			showToast("网络连接错误");
		}else if(errorCode==NetConst.Error_NetWork_No){
			showToast("无网络连接，请检查网络");
		}else if(errorCode==-100){
			showToast("会话超时");
		}
	}

	protected void onBackAction(){}



	protected void loadImage(String uri,ImageView imageView){
		ImageLoader.getInstance().displayImage(uri, imageView, options, animateFirstListener);
	}
	
	protected void loadImageNoWhite(String uri,ImageView imageView){
		ImageLoader.getInstance().displayImage(uri, imageView, optionsNoWhite, animateFirstListener);
	}

	protected void loadImage(String uri,ImageView imageView,DisplayImageOptions option){
		ImageLoader.getInstance().displayImage(uri, imageView, option, animateFirstListener);
	}


	protected void initDisplayImageOption(){
		// All three presets cache in memory and on disk and honour EXIF orientation; the circular
		// ones differ only in border, white width 5 here and colour 0 (transparent) width 2 next.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.ic_error)
		.showImageForEmptyUri(R.mipmap.ic_error)
		.showImageOnFail(R.mipmap.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer(Color.WHITE,5f))
		.build();

		optionsNoWhite = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.ic_error)
		.showImageForEmptyUri(R.mipmap.ic_error)
		.showImageOnFail(R.mipmap.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer(0,2f))
		.build();

		// No displayer is set, so the bitmap is drawn without the circle crop; subclasses reach it
		// through the three-argument loadImage.
		optionsNormal = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.bg_img_loading)
		.showImageOnFail(R.mipmap.bg_img_loading)
		.showImageOnLoading(R.mipmap.bg_img_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Entries are never removed, so each URI fades in once per process: the first load of X
		 * animates for 500 ms and records X, and a later load of X appears at once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is not recorded, so a later successful load of that URI still fades
			// in; the view must be an ImageView or the cast fails.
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

/*
 * Prepares a share message and sends it to WeChat, QQ or Qzone through the SDK objects held by
 * LazyApplication. initShareMessage stores a ShareMsgObj on the application with the link, title,
 * description, one image URL and the launcher icon as PNG thumbnail bytes. The WeChat webpage and
 * QQ/Qzone link methods later read that stored object back, so it must be set first. The picture
 * methods take their image directly instead. QQ calls made without a listener report through a
 * shared static listener that only logs.
 */
package com.seldelor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ShareMsgObj;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 微信分享 工具
 */
public class ShareUtils {
	/**缩略图尺寸*/
	private static final int THUMB_SIZE = 150;
	
	
	/**
	 * The imageUrl list always gets exactly one entry, which is null if imageUrl is null. The
	 * launcher icon is encoded and then recycled, so only its bytes are kept.
	 */
	public static void initShareMessage(LazyApplication mApp,Context context, String shareUrl,String imageUrl,String title,String content){
		ShareMsgObj obj=new ShareMsgObj();
		obj.linkUrl=shareUrl;
		obj.title=title;
		obj.description=content;
		obj.imageUrl=new ArrayList<String>();
		obj.imageUrl.add(imageUrl);
		obj.bitmapBytes = new ArrayList<byte[]>();
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		byte[] bytes = doBitmap2Bytes(bitmap);
		bitmap.recycle();
		obj.bitmapBytes.add(bytes);
		mApp.setShareMessage(obj);
	}
	
	/**
	 * 分享到微信好友 
	 * */
	public static void shareToWenChat(LazyApplication mApp){
		shareWenChatAll(mApp,0);
	}
	/**
	 * 分享到微信朋友圈
	 * */
	public static void shareToFriendCircle(LazyApplication mApp){
		shareWenChatAll(mApp,1);
	}
	
	/**
	 * 微信分享
	 * param mApp
	 * param scene==0  分享到好友 ==1分享到朋友圈
	 */
	private static void shareWenChatAll(LazyApplication mApp,int scene){
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		ShareMsgObj shareMsgObj =mApp.getShareMessage();
		webpage.webpageUrl =shareMsgObj.linkUrl;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareMsgObj.title;
		msg.description =shareMsgObj.description;
		
		// The first byte array becomes the thumbnail, so a non-null list needs at least one entry,
		// as initShareMessage provides.
		if(shareMsgObj.bitmapBytes!=null){
			msg.thumbData =shareMsgObj.bitmapBytes.get(0);
		}
		
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction =buildTransaction("webpage"); 
		req.message = msg;
		req.scene =scene;
		//调用api接口发送数据到微信
		mApp.WXApi.sendReq(req);
	}
	
	/**
	 * 微信发送图片 
	 * */
	public static void shareWeChatPicture(LazyApplication mApp,int scene,Bitmap bmp){
		WXImageObject imgObj = new WXImageObject(bmp);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// The caller's bitmap is recycled once the image object and the 150x150 scaled copy exist,
		// so callers must not use it after this call. The scaled copy is recycled inside
		// bmpToByteArray after its JPEG bytes are taken.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction =buildTransaction("img"); 
		req.message = msg;
		req.scene =scene;
		//调用api接口发送数据到微信
		mApp.WXApi.sendReq(req);
		
	}
	
	/**
	 * A null type yields only the millisecond timestamp. Otherwise the type is prefixed, so "img"
	 * at 1234 ms gives "img1234".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	
	
	/** QQ好友分享 */
	public static void shareToQQWeb(Activity activity,LazyApplication mApp) {
		ShareMsgObj shareMsgObj = mApp.getShareMessage();
		// The same ApplicationInfo.name goes into appName and appSource; appSource is that name
		// followed by the literal text QQ_APP_ID.
		String appName = mApp.getApplicationInfo().name;

		final Bundle params = new Bundle();
	    params.putString("targetUrl", shareMsgObj.linkUrl);
	    params.putString("title", shareMsgObj.title);
	    // Only the first image URL goes into a QQ friend share, whereas shareToZoneWeb passes the
	    // whole list.
	    if(shareMsgObj.imageUrl!=null&&!shareMsgObj.imageUrl.isEmpty())
	    params.putString("imageUrl", shareMsgObj.imageUrl.get(0));
	    params.putString("summary", shareMsgObj.description);
	    params.putString("appName", appName);
	    params.putString("appSource", appName + "QQ_APP_ID");
		
		mApp.mTen.shareToQQ(activity, params, iUiListener);
	}
	
	
	/**
	 * Builds the same bundle as the two-argument overload, but results go to the caller's listener
	 * instead of the logging one.
	 */
	public static void shareToQQWeb(Activity activity,LazyApplication mApp,IUiListener listener) {
		ShareMsgObj shareMsgObj = mApp.getShareMessage();
		String appName = mApp.getApplicationInfo().name;

		final Bundle params = new Bundle();
	    params.putString("targetUrl", shareMsgObj.linkUrl);
	    params.putString("title", shareMsgObj.title);
	    if(shareMsgObj.imageUrl!=null&&!shareMsgObj.imageUrl.isEmpty())
	    params.putString("imageUrl", shareMsgObj.imageUrl.get(0));
	    params.putString("summary", shareMsgObj.description);
	    params.putString("appName", appName);
	    params.putString("appSource", appName + "QQ_APP_ID");
		
		mApp.mTen.shareToQQ(activity, params, listener);
	}
	
	
	/**QQ空间分享*/
	public static void shareToZoneWeb(Activity activity,LazyApplication mApp) {
		ShareMsgObj shareMsgObj = mApp.getShareMessage();
		final Bundle params = new Bundle();
		// The Qzone bundle uses request type 1, sets no appName, and sends the full imageUrl list
		// when it is non-empty.
		params.putInt("req_type", 1);	
		params.putString("targetUrl", shareMsgObj.linkUrl);
	    params.putString("title", shareMsgObj.title);
	    params.putString("summary", shareMsgObj.description);
	    if(shareMsgObj.imageUrl!=null&&!shareMsgObj.imageUrl.isEmpty())
	    params.putStringArrayList("imageUrl", shareMsgObj.imageUrl);
		
		mApp.mTen.shareToQzone(activity, params, iUiListener);
	}
	
	
	/**QQ空间分享*/
	public static void shareToZoneWeb(Activity activity,LazyApplication mApp,IUiListener listener) {
		ShareMsgObj shareMsgObj = mApp.getShareMessage();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);	
		params.putString("targetUrl", shareMsgObj.linkUrl);
	    params.putString("title", shareMsgObj.title);
	    params.putString("summary", shareMsgObj.description);
	    if(shareMsgObj.imageUrl!=null&&!shareMsgObj.imageUrl.isEmpty())
	    params.putStringArrayList("imageUrl", shareMsgObj.imageUrl);
		
		// Matches the two-argument version except that results go to the given listener.
		mApp.mTen.shareToQzone(activity, params, listener);
	}
	

	/**
	 * qq 分享图片
	 * flag true qq图片分享；false qzone分享
	 * */
	public static void shareToQQImg(Activity activity,LazyApplication mApp,String url,boolean flag){
		// The image is passed by local path with request type 5. The flag only chooses cflag 0x02
		// when true and 0x01 when false. The app name comes from the library's app_name string
		// rather than ApplicationInfo.
		final Bundle params = new Bundle();
	    params.putInt("req_type", 5);
	    params.putString("imageLocalUrl", url);
	    String name =activity.getResources().getString(com.telvavan.app.lib.R.string.app_name);
	    params.putString("appName", name);
	    if(flag){
	    	 params.putInt("cflag", 0x02);
	    }else{
	    	 params.putInt("cflag", 0x01);
	    }
	    mApp.mTen.shareToQQ(activity, params, iUiListener);
	}
	
	
	
			/* 腾讯：自定义监听器 */
		private static IUiListener iUiListener = new IUiListener() {
			// Shared by every QQ call made without a caller listener. Its callbacks only log under
			// the tag shareQQ and pass nothing back to the caller.
			@Override
			public void onComplete(Object o) {
				Log.i("shareQQ", "onComplete o=" + o);

			}
			@Override
			public void onError(UiError uiError) {
				Log.i("shareQQ", "onError uiError="+uiError.errorMessage+"  "+uiError.errorDetail);
			}

			@Override
			public void onCancel() {
				Log.i("shareQQ", "onCancel");
			}
		};
	
		
		
		/** 
			 * 将Bitmap图像转成byte[]数据
			 * @param bm 图像的Bitmap数据
			 * @return 返回byte[]数据
			 */
			private static byte[] doBitmap2Bytes(Bitmap bm){

			    // 从Bitmap解析生成Bytes数据
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();		    
			    // PNG is lossless, so the quality argument of 100 has no effect here.
			    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);//bitmap to png
			    return baos.toByteArray();
		}
		/**
		 * 把bitmap格式转为微信格式
		 */
		private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		    ByteArrayOutputStream output = new ByteArrayOutputStream();
		    // Compression finishes before the optional recycle, so recycling cannot affect the
		    // returned bytes.
		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		    if (needRecycle) {
		        bmp.recycle();
		    }

		    byte[] result = output.toByteArray();
		    try {
		        output.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return result;
		}

	
	
}

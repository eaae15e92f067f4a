/*
 * Builds share content and sends it to WeChat, QQ and Qzone through their SDKs. initShareMessage
 * stores a ShareMsgObj on the LazyApplication, and the WeChat web-page and QQ/Qzone web methods
 * read it back with getShareMessage, so a message must be stored before they run. WeChat requests
 * go through app.wxApi and QQ requests through app.tencent.tencent. When the caller supplies no
 * listener, a static listener that only logs is used. The private helpers turn bitmaps into byte
 * arrays for thumbnails.
 */
package com.norvoto.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.telvavan.app.lib.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.ShareMsgObj;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * Edge length in pixels of the square thumbnail for picture shares.
     */
    private static final int THUMB_SIZE = 150;


    /**
     * 设置分享信息
     */
    public static void initShareMessage(LazyApplication app , Context context, String url, String iconUrl, String title, String description) {

        ShareMsgObj object = new ShareMsgObj();
        object.linkUrl = url;
        object.title = title;
        object.description = description;
        // imageUrl holds exactly one entry here, the icon URL, which may itself be null.
        object.imageUrl = new ArrayList<>();
        object.imageUrl.add(iconUrl);

        object.bitmapBytes = new ArrayList<>();
        // The thumbnail bytes come from the bundled logo, not from iconUrl. The logo is encoded as
        // PNG and its bitmap is recycled once the bytes exist.
        int rid = R.mipmap.ic_logo;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), rid);
        byte[] bytes = doBitmap2Bytes(bmp);
        bmp.recycle();
        object.bitmapBytes.add(bytes);
        app.setShareMessage(object);
    }

    /**
     * 分享到微信
     */
    public static void shareToWenChat(LazyApplication app) {

        // Both WeChat web entry points differ only in the scene value handed to shareWenChatAll.
        shareWenChatAll(app,0);

    }

    /**
     * 分享到朋友圈
     */
    public static void shareToFriendCircle(LazyApplication app) {
        shareWenChatAll(app,1);
    }

    private static void shareWenChatAll(LazyApplication app, int scene){

        WXWebpageObject webpage = new WXWebpageObject();
        ShareMsgObj msgObj = app.getShareMessage();
        webpage.webpageUrl = msgObj.linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = msgObj.title;
        msg.description = msgObj.description;

        // A set iconUrlWX takes precedence. The image is loaded synchronously and compressed
        // toward a 32 KB target.
        if(!StringTools.isNull(msgObj.iconUrlWX)) {
            System.out.println("--------------" + msgObj.iconUrlWX);
            Bitmap bmp = getBitmap(msgObj.iconUrlWX);
            System.out.println("+++++++++++++++" + bmp);
            // A null download leaves thumbData unset and the share still goes out.
            if (bmp != null) {
                byte[] thumbByte = bitmap2Bytes(bmp,32 * 1024);
                msg.thumbData = thumbByte;
                bmp.recycle();
            }
        }else if(msgObj.bitmapBytes != null){
            // Without iconUrlWX, the first pre-encoded logo bytes stored by initShareMessage
            // become the thumbnail.
            msg.thumbData = msgObj.bitmapBytes.get(0);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        app.wxApi.sendReq(req);//调用API接口发送消息给微信
    }


    /**
     * 分享图片到微信
     * @param scene 分享场景
     * @param bmp 分享的图片
     */
    public static void shareWeChatPicture(LazyApplication app ,int scene, Bitmap bmp){

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 150 by 150 pixels whatever the source aspect ratio, and
        // bmpToByteArray recycles it after JPEG encoding.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The caller's bitmap is recycled here, so it must not be used after this call.
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        app.wxApi.sendReq(req);
    }



    /**
     * Produces type plus the current millisecond time, for example "img" and 12345 give
     * "img12345"; a null type gives just the digits. Two calls with the same type in the same
     * millisecond get the same id.
     */
    private static String buildTransaction(final String type) {

        if(type == null) {
            return String.valueOf(System.currentTimeMillis());
        }

        return type + System.currentTimeMillis();
    }

    /**
     * QQ好友
     */
    public static void shareToQQWeb(final Activity activity, final LazyApplication app){
        // Web share to a QQ friend with the static logging listener. Only the first image URL is
        // sent, and the key is left out when the list is null or empty.
        ShareMsgObj msgObj = app.getShareMessage();
        String appName = app.getApplicationInfo().name;

        final Bundle params = new Bundle();
        params.putString("targetUrl", msgObj.linkUrl);//必填
        params.putString("title", msgObj.title);//选填
        if(msgObj.imageUrl != null && !msgObj.imageUrl.isEmpty()) {
            params.putString("imageUrl", msgObj.imageUrl.get(0));
        }
        params.putString("summary",msgObj.description);//选填
        params.putString("appName", appName);//必填
        params.putString("appSource", appName+ "QQ_APP_ID_PLACEHOLDER_1");
        app.tencent.tencent.shareToQQ(activity, params, iUiListener);

    }


    /**
     * 分享到QQ好友，支持监听其分享
     */
    public static void shareToQQWeb(final Activity activity, final LazyApplication app, IUiListener iUiListener) {
        // The two shareToQQWeb overloads differ only in the listener and the suffix appended to
        // appSource.
        ShareMsgObj msgObj = app.getShareMessage();
        String appName = app.getApplicationInfo().name;

        final Bundle params = new Bundle();
        params.putString("targetUrl", msgObj.linkUrl);//必填
        params.putString("title", msgObj.title);//选填
        if(msgObj.imageUrl != null && !msgObj.imageUrl.isEmpty()) {
            params.putString("imageUrl", msgObj.imageUrl.get(0));
        }
        params.putString("summary",msgObj.description);//选填
        params.putString("appName", appName);//必填
        params.putString("appSource", appName+ "QQ_APP_ID_PLACEHOLDER_2");
        app.tencent.tencent.shareToQQ(activity, params, iUiListener);
    }

    /*
     *QQ空间
     */
    public static void shareToZoneWeb(final Activity activity, final LazyApplication app){
        // Qzone web share: unlike the QQ friend share, the whole imageUrl list is sent, and
        // req_type is 1 in both Qzone overloads.
        ShareMsgObj msgObj = app.getShareMessage();
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);//分享类型
        params.putString("targetUrl", msgObj.linkUrl);//必填
        params.putString("title", msgObj.title);//选填
        params.putString("summary", msgObj.description);//选填
        if(msgObj.imageUrl != null && !msgObj.imageUrl.isEmpty()) {
            params.putStringArrayList("imageUrl", msgObj.imageUrl);
        }

        app.tencent.tencent.shareToQzone(activity, params, iUiListener);

    }


    /**
     * 分享到QQ空间，支持监听其分享状态
     */
    public static void shareToZoneWeb(final Activity activity, final LazyApplication app, IUiListener iUiListener) {
        ShareMsgObj msgObj = app.getShareMessage();
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);//分享类型
        params.putString("targetUrl", msgObj.linkUrl);//必填
        params.putString("title", msgObj.title);//选填
        params.putString("summary", msgObj.description);//选填
        if(msgObj.imageUrl != null && !msgObj.imageUrl.isEmpty()) {
            params.putStringArrayList("imageUrl", msgObj.imageUrl);
        }

        app.tencent.tencent.shareToQzone(activity, params, iUiListener);
    }

    /**
     * Image-only share to QQ from a local file path. isGif picks which cflag value is sent, and
     * the app name comes from a string resource rather than the application info.
     */
    public static void shareToQQImg(final Activity act, final LazyApplication app , String path, boolean isGif){
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);//分享类型：纯图片

        params.putString("imageLocalUrl", path);
        params.putString("appName", act.getResources().getString(com.tencent.bugly.R.string.app_name));//必填
        if(isGif) {
            params.putInt("cflag", 2);
        }else{
            params.putInt("cflag", 1);
        }
        app.tencent.tencent.shareToQQ(act, params, iUiListener);

    }

    /**
     * Shared listener for QQ calls that take no listener argument. It only logs completion, errors
     * and cancellation under the tag shareQQ, so callers learn nothing about the outcome.
     */
    private static IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.i("shareQQ","onComplete o=" + o);
        }

        @Override
        public void onError(UiError uiError) {
            Log.i("shareQQ","onError uiError=" + uiError.errorMessage + "  " + uiError.errorDetail);

        }

        @Override
        public void onCancel() {
            Log.i("shareQQ","onCancel");

        }
    };


    private static byte[] doBitmap2Bytes(Bitmap bitmap) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        return out.toByteArray();
    }

    private static byte[] bmpToByteArray(Bitmap bmp) {
        // Encodes as JPEG at quality 100 and recycles the input bitmap. Closing a
        // ByteArrayOutputStream has no effect, so the catch below does not fire in practice.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        bmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 加载bitmap
     */
    public static Bitmap getBitmap(String url) {
        // 显示时的bitmap处理
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .build();
        // loadImageSync blocks the calling thread until the image arrives, so shareWenChatAll,
        // which calls this, blocks too. Downloaded images go into both memory and disk caches.
        return ImageLoader.getInstance().loadImageSync(url, options);
    }


    /**
     * 压缩bitmap小于等于需求大小
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int needSize) {
        System.out.println("--------------" + bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first attempt is PNG; if that already fits within needSize it is returned as is.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        int options = 100;
        // Otherwise JPEG is retried at quality 100, 90 and so on down to 20. Once options reaches
        // 10 the loop stops, so quality 10 is never tried and the result can still exceed
        // needSize.
        while (out.toByteArray().length > needSize && options != 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
            options -= 10;
        }
        return out.toByteArray();
    }

}

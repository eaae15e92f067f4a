/*
 * Prepares share requests for WeChat and QQ. setShareContent stores the share data in a
 * PayloadBuffer on the application object, and the share methods read it back, so it must run
 * first. The buffer's fields are reused across targets: title is sent as the link, content as the
 * heading and author as the summary. The WeChat thumbnail comes from the downloaded extra image
 * when one is set, otherwise from the bundled logo bytes.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.model.rank.PayloadBuffer;
import app.toolkit.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import com.tencent.tauth.IUiListener;

/**
 * 微信分享接入
 *
 */
public class WxShareUtils {

	/**
	 * 压缩微信缩略图
	 */
	public static byte[] compressThumb(Bitmap image, int maxSize) {
        ByteArrayOutputStream output;
        System.out.println("--------------" + image);
        output = new ByteArrayOutputStream();
        image.compress(CompressFormat.PNG , 100 , output);
        int quality = 100;
        // Starts from a lossless PNG. While the output is too large, it retries as JPEG at quality
        // 100, 90 and so on down to 20, then stops once quality reaches 10, so the result can
        // still exceed maxSize.
        while (output.toByteArray().length > maxSize) {
        	if (quality == 10) {
        		break;
        	}
            output.reset();
            image.compress(CompressFormat.JPEG , quality , output);
            quality -= 10;
        }
        return output.toByteArray();
	}

	/**
	 * 生成唯一的字符串
	 */
	public static String appendTimestamp (String key) {
		// Uniqueness rests only on the millisecond clock, so two calls with the same key in the
		// same millisecond return the same string.
		return (key == null ? String.valueOf(System.currentTimeMillis()) : key + System.currentTimeMillis());
	}

	public static byte[] toPngBytes (Bitmap image) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream();
		image.compress(CompressFormat.PNG, 100, baops);
		return baops.toByteArray();
	}

	public static Bitmap loadBitmap(String url) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        DisplayImageOptions o = builder.build();
		// Loads synchronously, so the calling thread waits for the download or cache read.
		return ImageLoader.getInstance().loadImageSync(url , o);
	}

	/**
	 * 设置分享内容
	 */
	public static void setShareContent(LazyApplication app, Context c, String title, String image, String content, String logo) {
		PayloadBuffer config = new PayloadBuffer();
		config.title = title;
		config.content = content;
		config.author = logo;
        config.paths = new ArrayList <String> ();
        // Only the image URL goes into paths; shareToQq sends the first entry as imageUrl.
        config.paths.add(image);
        config.images = new ArrayList <byte[]> ();
		// The bundled logo is decoded, copied to PNG bytes and recycled; those bytes become the
		// default WeChat thumbnail.
		Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_logo);
		byte[] bytes = toPngBytes(icon);
		icon.recycle();
		config.images.add(bytes);
		app.setConfig(config);
	}

	/**
	 * 分享到朋友圈
	 */
	public static void shareToTimeline(LazyApplication app) {
		shareWeixinContent(app, SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * 分享信息给微信好友
	 */
	public static void shareToSession(LazyApplication app) {
		shareWeixinContent(app, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 发送到微信
	 */
	public static void shareWeixinContent(LazyApplication app, int to) {
		WXWebpageObject mediaPage = new WXWebpageObject();
        PayloadBuffer config = app.getConfig();
		mediaPage.webpageUrl = config.title;
		WXMediaMessage msg = new WXMediaMessage(mediaPage);
		msg.title = config.content;
		msg.description = config.author;
        // A non-empty extra URL takes precedence. It is downloaded, compressed to at most 32 KB
        // where possible, and then recycled.
        if (!StringUtils.isEmpty(config.extra)) {
            System.out.println("--------------" + config.extra);
            Bitmap bitmap = loadBitmap(config.extra);
            System.out.println("+++++++++++++++" + bitmap);
            if (bitmap != null) {
                msg.thumbData = compressThumb(bitmap, 32 * 1024);
                bitmap.recycle();
            }
        } else {
            // Only the first stored image is used as the thumbnail.
            if (config.images != null)
                msg.thumbData = (byte[]) config.images.get(0);
        }
		Req req = new Req();
		// The transaction id is "webpage" followed by the current millisecond time.
		req.transaction = appendTimestamp("webpage");
		req.message = msg;
		req.scene = to;
		app.wxApi.sendReq(req);
	}

	/**
	 * 分享到QQ
	 */
    public static void shareToQq(Activity activity, LazyApplication app, IUiListener listener) {
        PayloadBuffer config = app.getConfig();
        // 获取应用名称
        String mName = app.getApplicationInfo().name;
        Bundle params = new Bundle();
        params.putString("targetUrl", config.title);
        params.putString("title", config.content);
        // imageUrl is set only when a path exists, so otherwise QQ receives no image.
        if (config.paths != null && !config.paths.isEmpty())
            params.putString("imageUrl", config.paths.get(0));
        params.putString("summary", config.author);
        params.putString("appName", mName);// 应用名称
        params.putString("appSource", mName + "YOUR_QQ_APP_ID");// 软件名称+qqID
        app.tencent.shareToQQ(activity, params, listener);
    }
}

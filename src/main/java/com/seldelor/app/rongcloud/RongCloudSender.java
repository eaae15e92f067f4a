/*
 * Sends chat messages through the RongCloud IM client from one shared instance. sendMessage can
 * first record the message in two local SQLite tables. It then picks a group or private
 * conversation from the recipient's userType, builds a JSON extra string and dispatches on msgType
 * to one type-specific sender. Each sender attaches the sender's id, nick name and icon as
 * UserInfo plus the extra, then calls RongIMClient. Image sends first re-encode the picked file
 * into a full-size copy and a thumbnail under a cache folder. Results only reach console-printing
 * callbacks shared by all sends.
 */
package com.seldelor.app.rongcloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.telvavan.app.lib.file.FileManager;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 融云消息的发送统一处理
 * 
 */
public class RongCloudSender {

	/**
	 * Created lazily in getInstance; the constructor is private, so every caller shares this one
	 * object and its two callback fields.
	 */
	private static RongCloudSender instance;
	
	private RongCloudSender() {
	}
	
	public static RongCloudSender getInstance() {
		
		if (instance == null) {
			instance = new RongCloudSender();
		}
		
		return instance;
	}
	
	/**
	 * When isLocalSave is true, both local writes happen before any network call and are keyed by
	 * the sender's userId, so the record exists even if the send later fails. A msgType that
	 * matches no case below is saved but never sent.
	 */
	public void sendMessage(Context context,MsgElement msgEl,boolean isLocalSave) {
		
		if (isLocalSave) {
			SqliteRecordsObject.getInstance(context).insertRecord(msgEl.sender.userId, new MsgRecordElement(msgEl.userEl, msgEl));
			SqliteMessageObject.getInstance(context).insert(msgEl.sender.userId, msgEl);
		}
		
		Conversation.ConversationType conversaType;
		String extra;
		
		// A userType of "200" makes a group conversation whose extra also carries the recipient's
		// id, nick name and icon; any other value gives a private conversation whose extra holds
		// only lastdate. In both cases the recipient's userId is the target id.
		if (msgEl.userEl.userType.equals("200")) {
			conversaType = Conversation.ConversationType.GROUP;
			extra = getExtra(msgEl.lastDate, msgEl.userEl);
		} else {
			conversaType = Conversation.ConversationType.PRIVATE;
			extra = getExtra(msgEl.lastDate, null);
		}
		
		switch (msgEl.msgType) {
		case "txt":
			sendTxtMessage(conversaType, msgEl.sender, msgEl.userEl.userId,extra, msgEl.content, callback);
			break;
		case "image":
			// For image and audio, content is read as a local file path rather than as message
			// text.
			sendImageMessage(conversaType, msgEl.sender, msgEl.userEl.userId,extra, new File(msgEl.content),imageMessageCallback);
			break;
		case "audio":
			sendVoiceMessage(conversaType, msgEl.sender, msgEl.userEl.userId,extra, new File(msgEl.content),msgEl.duration, callback);
			break;
		case "star":
		case "largess":
		case "receipt":
		case "forecast":
		case  "pk_invitation":
		case  "stockInfo":
			// These six types share one sending path, and msgType is passed on as the message type
			// so the receiver can tell them apart; extraInfo travels alongside content.
			sendCommonMessage(conversaType, msgEl.sender, msgEl.userEl.userId,extra, msgEl.extraInfo,msgEl.content,msgEl.msgType, callback);
			break;
		case "tip":
			sendSystemTipMessage(conversaType, msgEl.sender, msgEl.userEl.userId,extra, msgEl.content, callback);
			break;
		}
		
	}
	
	/**
	 * 发送系统提示内容，单方向信息展示，不提供互动事件
	 * @param conversation
	 * @param sender
	 * @param targetId
	 * @param content
	 * @param callback
	 */
	public void sendSystemTipMessage(Conversation.ConversationType conversation,UserElement sender,String targetId,
			   String extra,String content,RongIMClient.SendMessageCallback callback) {
		
		TipMessage tipMessage = TipMessage.obtain(content);
		tipMessage.setUserInfo(new UserInfo(sender.userId,sender.nickName,Uri.parse(sender.iconUrl)));
		tipMessage.setExtra(extra);
		
		// Passes a fixed prompt and the tip text as the two push strings, with the caller's
		// callback receiving the result.
		RongIMClient.getInstance().sendMessage(conversation, targetId, tipMessage,
				"收到一条系统提示",content, callback,null);
		
	}
	
	/**
	 * Has the same shape as the tip sender but uses a standard TextMessage; the message text is
	 * also passed as the second push string.
	 */
	public void sendTxtMessage(Conversation.ConversationType conversation,UserElement sender,String targetId,
			   String extra,String content,RongIMClient.SendMessageCallback callback) {
		
		TextMessage txtMessage = TextMessage.obtain(content);
		txtMessage.setUserInfo(new UserInfo(sender.userId,sender.nickName,Uri.parse(sender.iconUrl)));
		txtMessage.setExtra(extra);
		
		RongIMClient.getInstance().sendMessage(conversation, targetId, txtMessage,
							"收到一条新消息",content, callback,null);		
	}
	
	public void sendImageMessage(Conversation.ConversationType conversation,UserElement sender,String targetId,
			   String extra,File imageFile,RongIMClient.SendImageMessageCallback callback) {
		
		// Both output paths share one System.nanoTime stamp, so a source and its thumbnail pair up
		// by suffix, e.g. source_123.jpg and thumb_123.jpg. An IOException, or a file that cannot
		// be decoded, ends the method without sending and without calling the callback.
		FileManager mFileManger = FileManager.getInstance();
		long stamp = System.nanoTime();
		String filePth = "/telvavan/cache/images/source_" + stamp + ".jpg";
		String fileThumb = "/telvavan/cache/images/thumb_" + stamp + ".jpg";
		
		File imageFileSource = null;
		File imageFileThumb = null;
		
		try {
			if (mFileManger.checkParentAndCreate(filePth)) {
				imageFileSource = mFileManger.createNewFile(filePth);
			}
			if (mFileManger.checkParentAndCreate(fileThumb)) {
				imageFileThumb = mFileManger.createNewFile(fileThumb);
			}
			
			// 将原始场景图转移到 source 。。。
			FileInputStream fis = new FileInputStream(imageFile);
			Bitmap soureImage;
			try {
				// decodeStream returns null for data it cannot read as an image; that case is
				// handled just below.
				soureImage = BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
			if (soureImage == null) {
				return;
			}
			
			imageFileSource.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFileSource);
			try {
				// Re-encodes at JPEG quality 100, so the uploaded source is a fresh JPEG even if
				// the picked file had another format.
				soureImage.compress(Bitmap.CompressFormat.JPEG, 100,fos);
			} finally {
				fos.close();
			}
			
			
			Matrix m = new Matrix();
			RectF inRect = new RectF(0, 0, soureImage.getWidth(), soureImage.getHeight());
			RectF outRect = new RectF(0, 0, 160, 160);
			// CENTER keeps the aspect ratio and fits the whole image inside 160x160. For example,
			// a 1600x1200 photo scales by 0.1 to 160x120, and createBitmap then applies this
			// matrix with filtering.
			m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER); // 缩略图的大小在这调整 。。。。 
			Bitmap thumbImage = Bitmap.createBitmap(soureImage, 0, 0, soureImage.getWidth(), soureImage.getHeight(), m, true);
			
			imageFileThumb.createNewFile();
			FileOutputStream fos2 = new FileOutputStream(imageFileThumb);
			try {
				// The thumbnail uses the lower JPEG quality of 60 to keep it small.
				thumbImage.compress(Bitmap.CompressFormat.JPEG, 60,fos2);
			} finally {
				fos2.close();
			}
			
		}catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		// The thumbnail URI comes first and the full-size copy second; both point at the cache
		// copies, not at the caller's file.
		ImageMessage imgMessage = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
		imgMessage.setUserInfo(new UserInfo(sender.userId,sender.nickName,Uri.parse(sender.iconUrl)));
		imgMessage.setExtra(extra);
		
		RongIMClient.getInstance().sendImageMessage(conversation, targetId, imgMessage,
					"收到一条新消息","",callback);
	}
	
	public void sendVoiceMessage(Conversation.ConversationType type, UserElement sender,
			final String targetId,String extra, File voiceFile, int duration,
			RongIMClient.SendMessageCallback callback) {
		
		// The voice file is referenced by its file URI as given, and duration is passed through
		// unchanged.
		VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(voiceFile),duration);
		voiceMessage.setUserInfo(new UserInfo(sender.userId,sender.nickName,Uri.parse(sender.iconUrl)));
		voiceMessage.setExtra(extra);
		
		RongIMClient.getInstance().sendMessage(type, targetId, voiceMessage,
				"收到一条语音","", callback,null);
		
	}
	/**
	 * 自定义通用消息发送
	 * @param conversation
	 * @param sender
	 * @param targetId
	 * @param extra
	 * @param extraInfo
	 * @param content
	 * @param messageType
	 * @param callback
	 */
	public void sendCommonMessage(Conversation.ConversationType conversation,UserElement sender,String targetId,
			   String extra,String extraInfo,String content,String messageType,RongIMClient.SendMessageCallback callback) {
		
		// Unlike the other senders, extra goes into obtain instead of being set afterwards.
		CommonMessage now2nowMessage= CommonMessage.obtain(content, messageType, extra,extraInfo);
		now2nowMessage.setUserInfo(new UserInfo(sender.userId,sender.nickName,Uri.parse(sender.iconUrl)));
		
		RongIMClient.getInstance().sendMessage(conversation, targetId, now2nowMessage,"收到一条新消息","", callback,null);	
		
	}
	
	
	/**
	 * Always writes a lastdate key, and when groupEl is given also writes a group object with
	 * userid, nickname and iconurl, e.g. {"group":{...},"lastdate":"..."}. A failing put is
	 * printed, and the partly built object is still returned.
	 */
	private String getExtra(String date,UserElement groupEl) {
		JSONObject root = new JSONObject();
		try {
			if (groupEl != null) {
					JSONObject groupObj = new JSONObject();
					groupObj.put("userid", groupEl.userId);
					groupObj.put("nickname", groupEl.nickName);
					groupObj.put("iconurl", groupEl.iconUrl);
				root.put("group", groupObj);
			}
			
			root.put("lastdate", date);
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return root.toString();
	}

	
	/**
	 * Shared by the text, voice, tip and common sends; it only prints the message id or the error
	 * code.
	 */
	private RongIMClient.SendMessageCallback callback = new RongIMClient.SendMessageCallback() {
		
		@Override
		public void onSuccess(Integer messageId) {
			System.out.println("onSuccess:" + messageId);
		}

		@Override
		public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
			System.out.println("onError:" + messageId + ",ErrorCode:" + errorCode.toString());
		}
	};
	
	
	/**
	 * Used only for image sends; every event here just prints to the console.
	 */
	private RongIMClient.SendImageMessageCallback imageMessageCallback = new RongIMClient.SendImageMessageCallback() {

		@Override
		public void onAttached(Message message) {
		}

		@Override
		public void onError(Message message,
				RongIMClient.ErrorCode errorCode) {
			System.out.println("onSuccess:图片 ERror");	
			
		}

		@Override
		public void onSuccess(Message message) {
			System.out.println("onSuccess:图片");
			
		}

		@Override
		public void onProgress(Message message, int progress) {
			System.out.println("onProgress:图片" + progress);
			
		}
		
	};
}

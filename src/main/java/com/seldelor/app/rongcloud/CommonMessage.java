package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * 自定义通用消息：messageType 为 star、largess、receipt、forecast、pk_invitation、stockInfo 等，
 * extra 为附加 JSON（lastdate、group），extraInfo 为该类型的内容 JSON
 */
@MessageTag(value = "app:CommonMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CommonMessage extends MessageContent {
	private String content;
	private String messageType;
	private String extra;
	private String extraInfo;

	public static CommonMessage obtain(String content, String messageType, String extra, String extraInfo) {
		CommonMessage msg = new CommonMessage();
		msg.content = content;
		msg.messageType = messageType;
		msg.extra = extra;
		msg.extraInfo = extraInfo;
		return msg;
	}

	public CommonMessage() {
	}

	public CommonMessage(byte[] data) {
		try {
			JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
			content = jsonObj.optString("content");
			messageType = jsonObj.optString("messageType");
			extra = jsonObj.optString("extra");
			extraInfo = jsonObj.optString("extraInfo");
			if (jsonObj.has("user")) {
				setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("content", content);
			jsonObj.put("messageType", messageType);
			jsonObj.putOpt("extra", extra);
			jsonObj.putOpt("extraInfo", extraInfo);
			jsonObj.putOpt("user", getJSONUserInfo());
			return jsonObj.toString().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getContent() {
		return content;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getExtra() {
		return extra;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<CommonMessage> CREATOR = new Creator<CommonMessage>() {
		@Override
		public CommonMessage createFromParcel(Parcel source) {
			return new CommonMessage(source.createByteArray());
		}

		@Override
		public CommonMessage[] newArray(int size) {
			return new CommonMessage[size];
		}
	};
}

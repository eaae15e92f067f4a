/*
 * Adds a messageType and an extraInfo string on top of the shared content and extra fields. It
 * writes them into the JSON in toJson and reads them back in the byte-array constructor.
 */
package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义通用消息：messageType 为 star、largess、receipt、forecast、pk_invitation、stockInfo 等，
 * extra 为附加 JSON（lastdate、group），extraInfo 为该类型的内容 JSON
 */
@MessageTag(value = "app:CommonMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CommonMessage extends AppMessage {
	private String messageType;
	private String extraInfo;

	/**
	 * Builds an outgoing message directly from its four strings, with no checks on them.
	 */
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

	/**
	 * Used for received bytes and by CREATOR; if decode returns null, messageType and extraInfo
	 * stay null, and content and extra were never set.
	 */
	public CommonMessage(byte[] data) {
		JSONObject jsonObj = decode(data);
		if (jsonObj != null) {
			messageType = jsonObj.optString("messageType");
			extraInfo = jsonObj.optString("extraInfo");
		}
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("messageType", messageType);
		// extraInfo is omitted when it is null, and the receiver then reads it as an empty string.
		jsonObj.putOpt("extraInfo", extraInfo);
		return jsonObj;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getExtraInfo() {
		return extraInfo;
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

package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * 自定义提示消息（系统提示，如好友请求、已成为好友），content 为提示内容，extra 为附加 JSON（lastdate、group）
 */
@MessageTag(value = "app:TipMsg", flag = MessageTag.ISPERSISTED)
public class TipMessage extends MessageContent {
	private String content;
	private String extra;

	public static TipMessage obtain(String content) {
		TipMessage msg = new TipMessage();
		msg.content = content;
		return msg;
	}

	public TipMessage() {
	}

	public TipMessage(byte[] data) {
		try {
			JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
			content = jsonObj.optString("content");
			extra = jsonObj.optString("extra");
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
			jsonObj.putOpt("extra", extra);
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

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<TipMessage> CREATOR = new Creator<TipMessage>() {
		@Override
		public TipMessage createFromParcel(Parcel source) {
			return new TipMessage(source.createByteArray());
		}

		@Override
		public TipMessage[] newArray(int size) {
			return new TipMessage[size];
		}
	};
}

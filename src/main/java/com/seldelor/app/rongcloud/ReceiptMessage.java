package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * 自定义回执消息（红包、星星等的领取回执），content 为回执内容，extra 为附加 JSON
 */
@MessageTag(value = "app:ReceiptMsg", flag = MessageTag.ISPERSISTED)
public class ReceiptMessage extends MessageContent {
	private String content;
	private String extra;

	public ReceiptMessage() {
	}

	public ReceiptMessage(byte[] data) {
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<ReceiptMessage> CREATOR = new Creator<ReceiptMessage>() {
		@Override
		public ReceiptMessage createFromParcel(Parcel source) {
			return new ReceiptMessage(source.createByteArray());
		}

		@Override
		public ReceiptMessage[] newArray(int size) {
			return new ReceiptMessage[size];
		}
	};
}

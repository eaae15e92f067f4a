/*
 * Carries only the shared content and extra: obtain sets content for sending, setExtra attaches
 * extra afterwards, and the byte-array constructor decodes received or parcelled bytes.
 */
package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 自定义提示消息（系统提示，如好友请求、已成为好友），content 为提示内容，extra 为附加 JSON（lastdate、group）
 */
@MessageTag(value = "app:TipMsg", flag = MessageTag.ISPERSISTED)
public class TipMessage extends AppMessage {

	/**
	 * extra stays null until setExtra is called, and encode then omits it.
	 */
	public static TipMessage obtain(String content) {
		TipMessage msg = new TipMessage();
		msg.content = content;
		return msg;
	}

	public TipMessage() {
	}

	public TipMessage(byte[] data) {
		decode(data);
	}

	public void setExtra(String extra) {
		this.extra = extra;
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

/*
 * Adds no fields of its own: it is sent and parsed only through AppMessage's content, extra and
 * user info, and CREATOR rebuilds it from the parcelled byte array.
 */
package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 自定义回执消息（红包、星星等的领取回执），content 为回执内容，extra 为附加 JSON
 */
@MessageTag(value = "app:ReceiptMsg", flag = MessageTag.ISPERSISTED)
public class ReceiptMessage extends AppMessage {

	public ReceiptMessage() {
	}

	public ReceiptMessage(byte[] data) {
		decode(data);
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

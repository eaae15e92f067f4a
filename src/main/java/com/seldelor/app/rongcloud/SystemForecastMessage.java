/*
 * Has no fields beyond AppMessage's. The byte-array constructor decodes content, extra and user
 * info and ignores the returned JSON, and CREATOR rebuilds instances from parcelled bytes through
 * that constructor.
 */
package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * 自定义系统预测消息（个股预测结果通知），content 为通知内容，extra 为附加 JSON
 */
@MessageTag(value = "app:ForecastMsg", flag = MessageTag.ISPERSISTED)
public class SystemForecastMessage extends AppMessage {

	public SystemForecastMessage() {
	}

	public SystemForecastMessage(byte[] data) {
		decode(data);
	}

	public static final Creator<SystemForecastMessage> CREATOR = new Creator<SystemForecastMessage>() {
		@Override
		public SystemForecastMessage createFromParcel(Parcel source) {
			return new SystemForecastMessage(source.createByteArray());
		}

		@Override
		public SystemForecastMessage[] newArray(int size) {
			return new SystemForecastMessage[size];
		}
	};
}

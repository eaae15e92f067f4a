/*
 * Base for the app's custom chat message contents, which travel as UTF-8 JSON. encode starts from
 * a subclass's toJson and adds content, extra and user info. decode parses received bytes, fills
 * those shared fields and returns the object, so a subclass can read its own keys. writeToParcel
 * reuses encode, so a parcel carries the same bytes as the wire.
 */
package com.seldelor.app.rongcloud;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息的公共部分：content 为内容，extra 为附加 JSON（lastdate、group），与发送者信息一起以 JSON 传输
 */
public abstract class AppMessage extends MessageContent {
	protected String content;
	protected String extra;

	/**
	 * 解析收到的消息：读出 content、extra 与发送者，返回整个 JSON 供子类读取它自己的字段；无法解析时返回 null
	 */
	protected JSONObject decode(byte[] data) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// optString turns absent keys into empty strings, so after a successful decode, content
		// and extra are never null.
		content = jsonObj.optString("content");
		extra = jsonObj.optString("extra");
		// A bad "user" object is only logged; the message still decodes, just without user info.
		try {
			if (jsonObj.has("user")) {
				setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 子类自己的字段，encode 在其后加上 content、extra 与发送者
	 */
	protected JSONObject toJson() throws JSONException {
		return new JSONObject();
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject jsonObj = toJson();
			jsonObj.put("content", content);
			// putOpt leaves out extra and user when they are null, so the receiver's optString
			// later reads them as empty.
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
}

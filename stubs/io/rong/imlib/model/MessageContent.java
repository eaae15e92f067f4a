// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.MessageContent), which Maven Central does
// not serve. The sender's UserInfo travels with the content as JSON {"id","name","portrait"}.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /** The user info as JSON, or null when there is none. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) return null;
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.put("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null || !json.has("id")) return null;
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id"), json.optString("name", null),
                portrait == null ? null : Uri.parse(portrait));
    }

    /** The content as the bytes sent over the wire. */
    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}

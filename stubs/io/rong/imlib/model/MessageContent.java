// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.MessageContent), which Maven Central does
// not serve. The sender's UserInfo travels with the content as JSON {"id","name","portrait"};
// media (a voice clip, a picture's thumbnail) travels in it as Base64 and is kept in a local file
// where it arrives, as the real client does.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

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

    /** The bytes of a local file (file: uri or path). */
    public static byte[] read(Uri uri) throws IOException {
        return Files.readAllBytes(new File(uri.getPath()).toPath());
    }

    /** The Base64 of a local file, or null when there is none to read. */
    protected static String encodeFile(Uri uri) {
        try {
            return uri == null ? null : Base64.encodeToString(read(uri), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps media that arrived as Base64 in a local file; its uri, or null when there is none. */
    protected static Uri decodeFile(String base64, String suffix) {
        if (base64 == null || base64.isEmpty()) return null;
        try {
            File file = File.createTempFile("rong", suffix);
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(base64, Base64.NO_WRAP));
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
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

// Stand-in for RongCloud IMLib 2.x (io.rong.message.VoiceMessage), which Maven Central does not serve.
// The clip travels in the message as Base64 ("content") and is kept in a local file where it arrives.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends JsonMessage {

    private Uri uri;
    private int duration;

    public VoiceMessage() {
    }

    /** The message as it arrived (encode's JSON); the clip is kept in a local file. */
    public VoiceMessage(byte[] data) {
        JSONObject json = decode(data);
        uri = decodeFile(json.optString("content"), ".amr");
        duration = json.optInt("duration");
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    public Uri getUri() {
        return uri;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.putOpt("content", encodeFile(uri));
        json.put("duration", duration);
    }
}

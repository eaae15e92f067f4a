// Stand-in for RongCloud IMLib 2.x (io.rong.message.ImageMessage), which Maven Central does not serve.
// The thumbnail travels in the message as Base64 ("content") and is kept in a local file where it
// arrives; the picture itself travels as the uri it was uploaded to (RongIMClient.sendImageMessage).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends JsonMessage {

    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;

    public ImageMessage() {
    }

    /** The message as it arrived (encode's JSON); the thumbnail is kept in a local file. */
    public ImageMessage(byte[] data) {
        JSONObject json = decode(data);
        thumUri = decodeFile(json.optString("content"), ".jpg");
        String image = json.optString("imageUri", null);
        remoteUri = image == null ? null : Uri.parse(image);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /** Where the uploaded image can be fetched; null until it is uploaded. */
    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.putOpt("imageUri", remoteUri == null ? null : remoteUri.toString());
        json.putOpt("content", encodeFile(thumUri));
    }
}

// Stand-in for RongCloud IMLib 2.x (io.rong.message.TextMessage), which Maven Central does not serve.
package io.rong.message;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends JsonMessage {

    private String content;

    public TextMessage() {
    }

    /** The message as it arrived (encode's JSON). */
    public TextMessage(byte[] data) {
        content = decode(data).optString("content");
    }

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("content", content);
    }
}

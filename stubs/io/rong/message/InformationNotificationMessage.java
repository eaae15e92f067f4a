// Stand-in for RongCloud IMLib 2.x (io.rong.message.InformationNotificationMessage), which Maven Central does not serve.
package io.rong.message;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one notification text, which encode sends as the JSON field "message".
 */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends JsonMessage {

    private String message;

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notification = new InformationNotificationMessage();
        notification.message = message;
        return notification;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void write(JSONObject json) throws JSONException {
        json.put("message", message);
    }
}

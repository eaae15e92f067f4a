/*
 * Reads an unread count from unRead, 0 when missing, and parses each element of the data array
 * into a Topic appended to messages.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Topic;

public class UnreadListResponse extends BaseResponse {

    public int unreadCount = 0;
    public ArrayList<Topic> messages;

    public UnreadListResponse() {
        messages = new ArrayList<Topic>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        unreadCount = data.optInt("unRead", 0);
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        Topic topic;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // A non-object element makes the cast throw, which ends parsing with code -1;
                // unreadCount and earlier topics stay set.
                entry = (JSONObject) list.get(i);
                topic = new Topic();
                topic.parseJson(entry);
                messages.add(topic);
            }
        }
    }
}

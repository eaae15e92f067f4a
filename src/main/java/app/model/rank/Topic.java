/*
 * Parses a discussion topic, its author and its posts from JSON.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends BaseModel {
	public int flag;
	public String info;
	public String topicId;
	public String target;
	public int comments;
	public long created;
	public UserInfo user = new UserInfo();
	public ArrayList<TopicPost> posts = new ArrayList<TopicPost>();

	public void parseJson(JSONObject json) throws JSONException {
		topicId = json.optString("topicId");
		info = json.optString("info");
		// created, flag and comments must be numeric strings. A missing or non-numeric one throws
		// NumberFormatException before the user and posts are read.
		created = Long.parseLong(json.optString("created"));
		flag = Integer.valueOf(json.optString("flag"));
		target = json.optString("target");
		comments = Integer.valueOf(json.optString("comments"));
		JSONObject userInfoJson = json.optJSONObject("userinfo");
		if (userInfoJson != null) {
			user.parseUser(userInfoJson);
		}
		JSONArray jsonList = json.optJSONArray("posts");
		if (jsonList != null) {
			for (int i = 0; i < jsonList.length(); i++) {
				// Each post entry must be a JSON object, and a post without a numeric created also
				// aborts the parse.
				JSONObject snapshot = (JSONObject) jsonList.get(i);
				TopicPost item = new TopicPost();
				item.parseJson(snapshot);
				posts.add(item);
			}
		}
	}
}

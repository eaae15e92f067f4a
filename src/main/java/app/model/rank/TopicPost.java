/*
 * Parses one post's text, time and author from JSON.
 */
package app.model.rank;

import org.json.JSONObject;

public class TopicPost extends BaseModel {
	public String topicId;
	/* 帖子文字 */
	public String info;
	/* 用户 */
	public UserInfo user = new UserInfo();
	/* 日期 */
	public long created;

	public void parseJson(JSONObject json) {
		topicId = json.optString("topicId");
		info = json.optString("info");
		// created must be a numeric string or NumberFormatException is thrown; without userinfo,
		// the default UserInfo stays.
		created = Long.parseLong(json.optString("created"));
		JSONObject userInfoJson = json.optJSONObject("userinfo");
		if (userInfoJson != null) {
			user.parseUser(userInfoJson);
		}
	}
}

/*
 * Parses a lesson and its progress log from JSON.
 */
package app.model.rank;

import org.json.JSONObject;

public class Lesson extends BaseModel {
	public String lessonId;
	public String name;
	public int stageId;
	public LessonLog log = new LessonLog();
	/** 课程描述备注 */
	public String remark;

	public void parseJson(JSONObject json) {
		lessonId = json.optString("lessonId");
		name = json.optString("name");
		stageId = json.optInt("stageId");
		remark = json.optString("remark");
		// log is never null; it is filled only when log holds a JSON object, and otherwise its
		// stars stay 0.
		if (json.has("log")) {
			JSONObject r = json.optJSONObject("log");
			if (r != null)
				log.parseJson(r);
		}
	}
}

/*
 * Keeps only the star count of a lesson log record; the other keys are read and dropped, and
 * missing stars give 0.
 */
package app.model.rank;

import org.json.JSONObject;

public class LessonLog extends BaseModel {
	/* 获得的星星数 */
	public int stars = 0;

	public void parseJson(JSONObject json) {
		json.optString("logId");
		json.optString("lessonId");
		json.optString("state");
		stars = json.optInt("stars", 0);
		json.optString("created");
		json.optString("updated");

	}
}

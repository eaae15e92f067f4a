/*
 * Parses a subject with its lessons and tallies progress across them.
 */
package app.model.rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject extends BaseModel {
	public String subjectId;
	public String name;
	public String subName;
	public String descriptionUrl;
	public ArrayList<Lesson> lessons = new ArrayList<Lesson>();
	public int lessonCount = 0;
	public int totalStages = 0;

	public void parseJson(JSONObject json) throws JSONException {
		subjectId = json.optString("subjectId");
		name = json.optString("name");
		subName = json.optString("subName");
		descriptionUrl = json.optString("descriptionUrl");
		if (json.has("lessons")) {
			JSONArray r = json.optJSONArray("lessons");
			if (r != null) {
				for (int i = 0; i < r.length(); i++) {
					JSONObject lesson = (JSONObject) r.get(i);
					Lesson l = new Lesson();
					l.parseJson(lesson);
					// Only lessons with at least one star count: stars of 3, 0 and 2 give
					// lessonCount 2 and totalStages 5. The counters and the list are not reset, so
					// a second parse into the same object adds to them.
					if (l.log.stars > 0) {
						lessonCount++;
						totalStages += l.log.stars;
					}
					lessons.add(l);
				}
			}
		}
	}
}

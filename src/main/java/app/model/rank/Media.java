/*
 * Keeps only the url of a media record; type and duration are read and dropped.
 */
package app.model.rank;

import org.json.JSONObject;

public class Media extends BaseModel {
	public String url;

	public void parseJson(JSONObject json) {
		url = json.optString("url");
		json.optString("type");
		json.optString("duration");
	}
}

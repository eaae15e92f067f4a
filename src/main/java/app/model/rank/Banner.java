/*
 * Reads a banner's icon, url and type from JSON; title and created are read and dropped, and a
 * missing type becomes 0.
 */
package app.model.rank;

import org.json.JSONObject;

public class Banner extends BaseModel {
	public String icon;
	public String url;
	public int type;

	public void parseJson(JSONObject object) {
		object.optString("title");
		icon = object.optString("icon");
		url = object.optString("url");
		object.optString("created");
		type = object.optInt("type");
	}
}

/*
 * Parses a race entry's names, rank, status and icon from JSON; a missing rankNo or status becomes
 * 0.
 */
package app.model.rank;

import org.json.JSONObject;

public class RaceInfo extends BaseModel {
	public String name;
	public String raceName;
	public int rankNo = 0;
	/* 活动状态 */
	public int status = 0;
	/* 活动图标 */
	public String icon;

	public void parseJson(JSONObject object) {
		name = object.optString("name");
		raceName = object.optString("raceName");
		rankNo = object.optInt("rankNo");
		status = object.optInt("status");
		icon = object.optString("icon");
	}
}

package app.model.rank;

import org.json.JSONObject;

public class Morphology extends BaseModel {
	/* 形态编号 */
	public String morphologyId;
	/* 形态名称 */
	public String name;
	/* 形态图标 */
	public String icon;
	/* 策略分析 */
	public String remark;
	/* 经典提示 */
	public String tip;

	/**
	 * Expects a strategy object. Without it, the remark and tip lines throw NullPointerException.
	 */
	public void parseJson(JSONObject object) {
		morphologyId = object.optString("morphologyId");
		name = object.optString("name");
		icon = object.optString("icon");

		JSONObject sJson = object.optJSONObject("strategy");
		remark = sJson.optString("remark");
		tip = sJson.optString("tip");
	}
}

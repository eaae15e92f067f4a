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
	 * Without a strategy object, remark and tip are empty, as the other fields are when missing.
	 */
	public void parseJson(JSONObject object) {
		morphologyId = object.optString("morphologyId");
		name = object.optString("name");
		icon = object.optString("icon");

		JSONObject sJson = object.optJSONObject("strategy");
		if (sJson == null) sJson = new JSONObject();
		remark = sJson.optString("remark");
		tip = sJson.optString("tip");
	}
}

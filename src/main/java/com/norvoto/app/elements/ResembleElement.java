package com.norvoto.app.elements;

import org.json.JSONObject;

public class ResembleElement extends BaseElement  {

	public String mResembleId;
	public String mResembleName;
	public String mResembleIcon;
	public String mResembleRemark;
	public String mResembleIntroduce;
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		mResembleId = jsonObject.optString("morphologyId");
		mResembleName = jsonObject.optString("name");
		mResembleIcon = jsonObject.optString("icon");
		// The remark and tip live under "strategy"; without it they are empty, like the other fields.
		JSONObject object = jsonObject.optJSONObject("strategy");
		if (object == null) object = new JSONObject();
		mResembleRemark = object.optString("remark");
		mResembleIntroduce = object.optString("tip");
	}
}

package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

/**
 * Parses one ranking row. The fund, market value and total gain must be numeric text. Today's rate
 * may be empty and then counts as 0. The nested userinfo object is parsed into the UserElement
 * made by the constructor.
 */
public class SimulationRankElement extends BaseElement {

	public UserElement user;
	public float       values;
	public float       marketValues;
	public float       totalGains;
	public float       todayGains;
	
	public SimulationRankElement() {
		user = new UserElement();
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		values       = Float.parseFloat(jsonObject.optString("funds"));
		marketValues = Float.parseFloat(jsonObject.optString("marketValue"));
		totalGains   = Float.parseFloat(jsonObject.optString("totalGains"));
		String tmpPrice = jsonObject.optString("todayRate");	// 该值可能为空，为空时按0处理
		if (StringTools.isNull(tmpPrice)) {
			todayGains = 0;
		} else {
			todayGains = Float.parseFloat(tmpPrice);
		}
		
		// Without userinfo, the user object stays as the constructor made it.
		JSONObject userObject = jsonObject.optJSONObject("userinfo");
		if (userObject != null) {
			user.parseJson(userObject);
		}
	}

}

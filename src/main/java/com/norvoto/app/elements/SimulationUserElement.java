/*
 * Parses another user's position in a stock. The code, buy price and current price must be numeric
 * text, prvClose may be empty and then becomes 0, and userinfo fills the UserElement made by the
 * constructor.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class SimulationUserElement extends BaseElement {

	/**
	 * Created in the constructor so that parseJson can fill it in place.
	 */
	public UserElement user;
	public String      stockName;
	public String      stockCode;
	public float       price;
	public float       nowPrice;
	public float       preClose;
	
	public SimulationUserElement() {
		user = new UserElement();
	}

	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		stockCode = jsonObject.optString("symbol");
		price = Float.parseFloat(jsonObject.optString("price"));
		nowPrice = Float.parseFloat(jsonObject.optString("nominal"));
		String tmp = jsonObject.optString("prvClose");
		if (StringTools.isNull(tmp)) {
			preClose = 0;
		} else {
			preClose = Float.valueOf(tmp);
		}
		
		JSONObject userObject = jsonObject.optJSONObject("userinfo");
		if (userObject != null) {
			user.parseJson(userObject);
		}
	}
}

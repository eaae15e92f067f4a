/*
 * Holds one banner entry read from JSON, with every key falling back to an empty string; each
 * parse also prints the entry's tab-separated form to standard output.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class BarnnerElement extends BaseElement {

	public String barnnerId;
	public String title;
	public String imgUrl;
	public String toUrl;
	public String created;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		barnnerId = jsonObj.optString("id", "");
		title = jsonObj.optString("title", "");
		// The image and the target link come from the picUrl and adLinks keys.
		imgUrl = jsonObj.optString("picUrl", "");
		toUrl = jsonObj.optString("adLinks", "");
		created = jsonObj.optString("createTime", "");
		System.out.println(toString());
	}
	
	/**
	 * created is not part of this line.
	 */
	public String toString() {
		return barnnerId + "\t" + title + "\t" + imgUrl + "\t" + toUrl;
	}
}

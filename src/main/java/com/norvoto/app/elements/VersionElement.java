package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 版本信息 of the version check reply (100060).
 */
public class VersionElement extends BaseElement {
	public int vercode;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// "code" arrives as a string and must be an integer, or parsing throws. A missing key
		// gives 1.
		vercode = Integer.parseInt(jsonObj.optString("code", "1"));
	}
}

/*
 * Reads the server's latest-version record from JSON into version code, name, description, update
 * type and download link.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class VersionElement extends BaseElement {
	public int vercode;
	public String vername;
	public String descrip;
	public String force;
	public String softurl;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		String code = jsonObj.optString("versionCode", "1");
		// The code arrives as text; a non-numeric value throws NumberFormatException out of
		// parseJson.
		vercode = Integer.parseInt(code);
		vername = jsonObj.optString("versionDesc", "1.0");
		descrip = jsonObj.optString("updateDesc", "");
		force = jsonObj.optString("updateType", "2");
		softurl = jsonObj.optString("downloadUrl", "");
	}
	
}

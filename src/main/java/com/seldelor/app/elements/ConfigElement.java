/*
 * Holds one name-value configuration pair read from the configName and configValue JSON keys, both
 * kept as text.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class ConfigElement extends BaseElement {

	public String configName;
	
	public String configValue;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		configName = jsonObj.optString("configName");
		configValue = jsonObj.optString("configValue");
	}

}

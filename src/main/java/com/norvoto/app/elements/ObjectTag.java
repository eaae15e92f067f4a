/*
 * Wraps any object in a BaseElement; parseJson does nothing, so only the constructor supplies its
 * content.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class ObjectTag extends BaseElement {

	public Object obj;
	
	public ObjectTag(Object obj) {
		this.obj = obj;
	}

	@Override
	public void parseJson(JSONObject jsonObject) throws Exception {
		
	}

	
}

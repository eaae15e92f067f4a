/*
 * Common parent of the JSON-filled data holders: each subclass copies values from one JSONObject
 * into its own fields, and instances are Serializable.
 */
package com.seldelor.app.elements;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseElement implements Serializable {
	public abstract void parseJson(JSONObject jsonObj) throws Exception;
}

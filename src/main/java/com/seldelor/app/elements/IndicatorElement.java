/*
 * Holds one indicator's type, name, description, resId and rise text, set through the
 * four-argument constructor or by direct assignment.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class IndicatorElement extends BaseElement {

	public int type;
	public String name;
	public String descrip;
	public int resId;
	/**
	 * 涨跌幅
	 */
	public String rise;

	public IndicatorElement() {
		super();
	}

	/**
	 * rise is not set here and stays null until assigned.
	 */
	public IndicatorElement(int type, String name, String descrip, int resId) {
		this.type = type;
		this.name = name;
		this.descrip = descrip;
		this.resId = resId;
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
	}

}

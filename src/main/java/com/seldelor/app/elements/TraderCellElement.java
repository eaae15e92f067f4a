/*
 * Holds one trade entry as strings; parseJson reads nothing, so callers set fields directly, with
 * flag defaulting to "B".
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class TraderCellElement extends BaseElement{
    public String time;
    public String price;
    public String share;
    public String flag = "B";

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		
	}
    
}

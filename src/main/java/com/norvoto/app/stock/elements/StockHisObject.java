/*
 * Groups a code and name with a list of TicketElement candles; parseJson reads nothing, so every
 * field keeps its initial value.
 */
package com.norvoto.app.stock.elements;

import com.norvoto.app.elements.BaseElement;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选股结果对象
 */
public class StockHisObject extends BaseElement {
	public String code;
	public String name;
	public ArrayList<TicketElement> tickets = new ArrayList<>();

	public void parseJson(JSONObject item) throws Exception {

	}
}

/*
 * Reads the reply's "data" array and appends a SymbolElement to SymbolArr for each object, letting
 * each element parse its own entry.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.SymbolElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 码表更新响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class SymbolListResponse extends JsonResponse
{
	/**
	 * The list starts empty and stays empty when "data" is missing, so callers can iterate it
	 * without a null check.
	 */
	public ArrayList<SymbolElement> SymbolArr = new ArrayList<SymbolElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				SymbolElement el = new SymbolElement();
				el.parseJson(obj);
				SymbolArr.add(el);
			}
		}
	}
}

/*
 * Collects the home-page banner entries from the data array into barnnerArr, one BarnnerElement
 * each.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.BarnnerElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 首页广告列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class BarnnerListResponse extends JsonResponse
{
	public ArrayList<BarnnerElement> barnnerArr = new ArrayList<BarnnerElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// Absent data yields an empty list; a non-object element makes the cast throw, ending the
		// parse partway with earlier entries already added.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				BarnnerElement el = new BarnnerElement();
				el.parseJson(obj);
				barnnerArr.add(el);
			}
		}
	}
}

/*
 * Builds a map from stock code to TicketElement out of a data array; the array arrives at the root
 * because data is not an object.
 */
package com.seldelor.app.response;

import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.elements.TicketElement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 股票行情详情查询响应
 */
public class StockInfoListResponse extends JsonResponse
{
	public HashMap<String, TicketElement> dataMap = new HashMap<String, TicketElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				// Entries whose string form StringTools.isNull rejects are skipped.
				if (!StringTools.isNull(jsonArr.get(i).toString()))
				{
					JSONObject obj = (JSONObject) jsonArr.get(i);
					TicketElement el = new TicketElement();
					el.parseJson(obj);
					// The map is keyed by code, so when codes repeat, the later entry replaces the
					// earlier one.
					dataMap.put(el.code, el);
				}
			}
		}
	}
}

/*
 * Fills stockArr from the reply's "data" array, building one TicketElement per entry through its
 * parseStockJson rather than a plain parseJson.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 自选股（AI自选股）列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class StockListResponse extends JsonResponse
{
	public ArrayList<TicketElement> stockArr = new ArrayList<TicketElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				// An entry that is not a JSON object fails the cast and throws, which ends the
				// parse with the earlier entries already in stockArr.
				JSONObject obj = (JSONObject) jsonArr.get(i);
				TicketElement el = new TicketElement();
				el.parseStockJson(obj);
				stockArr.add(el);
			}
		}
	}
}

/*
 * Fills stock.tickets from the root-level data array, one TicketElement per entry parsed with
 * parseRecommendJson, in server order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.stock.StockHisDayData;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 股票推荐查询响应
 */
public class StockRecommendResponse extends JsonResponse
{
	public StockHisDayData stock = new StockHisDayData();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			// When data is missing, tickets keeps whatever StockHisDayData set.
			stock.tickets = new TicketElement[jsonArr.length()];
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				stock.tickets[i] = new TicketElement();
				stock.tickets[i].parseRecommendJson(obj);
			}
		}
	}
}

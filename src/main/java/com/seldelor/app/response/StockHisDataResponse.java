/*
 * Fills stock with the code and name, then an array of daily TicketElement values, one per
 * stockData entry, in server order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.stock.StockHisDayData;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 股票历史行情查询响应
 */
public class StockHisDataResponse extends JsonResponse
{
	public StockHisDayData stock = new StockHisDayData();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		stock.itemCode = jsonObj.optString("stockCode");
		stock.itemName = jsonObj.optString("stockName");
		JSONArray jsonArr = jsonObj.optJSONArray("stockData");

		if (jsonArr != null)
		{
			// The array is sized to the list, so tickets[i] matches entry i; when stockData is
			// missing, tickets keeps whatever StockHisDayData set.
			stock.tickets = new TicketElement[jsonArr.length()];
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				stock.tickets[i] = new TicketElement();
				stock.tickets[i].parseJson(obj);
			}
		}
	}
}

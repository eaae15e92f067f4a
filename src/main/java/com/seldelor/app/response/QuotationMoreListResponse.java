/*
 * Collects the quotation rows from data into ticketArr, each TicketElement filled by
 * parseQuotationJson rather than a general parser.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 涨幅榜/跌幅榜更多列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class QuotationMoreListResponse extends JsonResponse
{
	public ArrayList<TicketElement> ticketArr = new ArrayList<TicketElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// Missing data gives an empty list; rows are kept in the order sent.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				TicketElement el = new TicketElement();
				el.parseQuotationJson(obj);
				ticketArr.add(el);
			}
		}
	}
}

/*
 * Turns the data array into stockArr, one RecommendStockElement per object, in order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RecommendStockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * AI推荐股票列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class RecommendListResponse extends JsonResponse
{
	public ArrayList<RecommendStockElement> stockArr = new ArrayList<RecommendStockElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// A missing array leaves stockArr empty; a non-object entry throws on the cast and aborts
		// the rest of the parse.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				RecommendStockElement el = new RecommendStockElement();
				el.parseJson(obj);
				stockArr.add(el);
			}
		}
	}
}

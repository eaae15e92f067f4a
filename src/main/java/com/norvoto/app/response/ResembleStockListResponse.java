package com.norvoto.app.response;

import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResembleStockListResponse extends JsonResponse
{
	public ArrayList<StockElement> dataArr;

	public ResembleStockListResponse()
	{
		dataArr = new ArrayList<StockElement>();
	}
	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// data is an array, so the whole reply arrives here. A missing array leaves dataArr empty.
		JSONArray temp = json.optJSONArray("data");

		if (temp != null)
		{
			for (int i = 0; i < temp.length(); i++)
			{
				JSONObject temp2 = (JSONObject) temp.get(i);
				StockElement el = new StockElement();
				el.stockcode= temp2.optString("symbol");
				// Prices arrive as strings, and a missing one becomes 0.
				el.prvClose=Float.parseFloat(temp2.optString("prvClose", "0"));	// 昨收
				el.close = Float.parseFloat(temp2.optString("nominal", "0"));	// 最新价
				this.dataArr.add(el);
			}
		}
	}

}

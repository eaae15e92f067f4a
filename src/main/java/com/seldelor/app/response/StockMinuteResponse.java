/*
 * Converts each object in the reply's "data" array into a MinuteElement through its parseJson and
 * keeps them in dataArr in the server's order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.MinuteElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 分时数据响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class StockMinuteResponse extends JsonResponse
{
	public ArrayList<MinuteElement> dataArr = new ArrayList<MinuteElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// An absent or non-array "data" leaves dataArr empty instead of throwing.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				MinuteElement el = new MinuteElement();
				el.parseJson(obj);
				dataArr.add(el);
			}
		}
	}
}

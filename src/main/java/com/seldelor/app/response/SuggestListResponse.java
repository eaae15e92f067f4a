/*
 * Builds suggestArr from the reply's "data" array, one SuggestElement per object, with each
 * element reading its own fields from that object.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.SuggestElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 意见反馈列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class SuggestListResponse extends JsonResponse
{
	public ArrayList<SuggestElement> suggestArr = new ArrayList<SuggestElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				// Any exception from the cast or from parseJson leaves the loop, because nothing
				// here catches it.
				JSONObject obj = (JSONObject) jsonArr.get(i);
				SuggestElement el = new SuggestElement();
				el.parseJson(obj);
				suggestArr.add(el);
			}
		}
	}
}

/*
 * Fills couponArr with one CouponElement per object in the data array, in the order received.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.CouponElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 代金券列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class CouponListResponse extends JsonResponse
{
	public ArrayList<CouponElement> couponArr = new ArrayList<CouponElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// An empty or absent array gives an empty list; an error thrown inside an element's
		// parseJson propagates and stops the loop.
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				CouponElement el = new CouponElement();
				el.parseJson(obj);
				couponArr.add(el);
			}
		}
	}
}

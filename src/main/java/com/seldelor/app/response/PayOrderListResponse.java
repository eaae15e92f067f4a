/*
 * Reads a page of coin transaction records: paging fields through the inherited parseJsonPage,
 * then one CoinsRecordElement per list entry.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.CoinsRecordElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 玩币交易记录列表响应
 * 分页返回：data 为 {pageInfo, list}
 */
public class PayOrderListResponse extends JsonResponse
{
	public ArrayList<CoinsRecordElement> orderArr = new ArrayList<CoinsRecordElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		parseJsonPage(jsonObj.optJSONObject("pageInfo"));
		// An absent list leaves orderArr empty while the paging fields are still read.
		JSONArray jsonArr = jsonObj.optJSONArray("list");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				CoinsRecordElement el = new CoinsRecordElement();
				el.parseJson(obj);
				orderArr.add(el);
			}
		}
	}
}

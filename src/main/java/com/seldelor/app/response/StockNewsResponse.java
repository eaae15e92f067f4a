/*
 * Parses one page of stock news: paging through parseJsonPage, then each list entry as a
 * NewsElement appended to dataArr in order.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.NewsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 *	股票的新闻响应
 */
public class StockNewsResponse extends JsonResponse
{
	// 新闻列表
	public ArrayList<NewsElement> dataArr = new ArrayList<NewsElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONObject jsonPage = jsonObj.optJSONObject("pageInfo");
		parseJsonPage(jsonPage);
		JSONArray jsonArr = jsonObj.optJSONArray("list");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				// A non-object entry throws, and parseBody catches it, keeping the news items
				// parsed so far.
				JSONObject obj = (JSONObject) jsonArr.get(i);
				NewsElement el = new NewsElement();
				el.parseJson(obj);
				dataArr.add(el);
			}
		}
	}
}

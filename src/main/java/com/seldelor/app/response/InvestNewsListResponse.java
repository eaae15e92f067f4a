/*
 * Reads one page of news: paging info first, then the list entries, each filled by
 * MsgElement.parseNewsJson into configArr.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.MsgElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 投顾资讯列表响应
 * 分页返回：data 为 {pageInfo, list}，totalNum 为资讯总数
 */
public class InvestNewsListResponse extends JsonResponse
{
	public ArrayList<MsgElement> configArr = new ArrayList<MsgElement>();
	public int totalNum;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		parseJsonPage(jsonObj.optJSONObject("pageInfo"));
		// totalNum takes the inherited totalRecords as it stands once parseJsonPage has run on
		// pageInfo, so that call must stay first.
		totalNum = totalRecords;
		JSONArray jsonArr = jsonObj.optJSONArray("list");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				MsgElement el = new MsgElement();
				el.parseNewsJson(obj);
				configArr.add(el);
			}
		}
	}
}

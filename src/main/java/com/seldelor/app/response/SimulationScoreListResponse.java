/*
 * Reads the "data" array of the whole reply and appends one SimulationScoreElement per entry to
 * scoreArr, in the order received, with each element parsing its own entry.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.SimulationScoreElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***************************************************************************
 * 模拟交易历史成绩列表响应
 * 返回的 data 为数组，parserJson 收到整个报文
 */
public class SimulationScoreListResponse extends JsonResponse
{
	/**
	 * The list is only ever appended to, so parsing twice into the same response doubles the
	 * entries.
	 */
	public ArrayList<SimulationScoreElement> scoreArr = new ArrayList<SimulationScoreElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		if (jsonArr != null)
		{
			for (int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject obj = (JSONObject) jsonArr.get(i);
				SimulationScoreElement el = new SimulationScoreElement();
				el.parseJson(obj);
				scoreArr.add(el);
			}
		}
	}
}

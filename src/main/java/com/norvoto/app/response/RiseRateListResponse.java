package com.norvoto.app.response;

import com.norvoto.app.elements.RiseRateElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiseRateListResponse extends JsonResponse
{
	public String signalCount;
	public String profitCount;
	public float yearProfitRate;
	public float yearProfitRateHigh;
	public float yearProfitRateLow;
	public float lastProfitRate;
	public ArrayList<RiseRateElement> riseRateArr;

	public RiseRateListResponse()
	{
		signalCount = "0";
		profitCount = "0";
		yearProfitRate = 0;
		yearProfitRateHigh = 0;
		yearProfitRateLow = 0;
		lastProfitRate = 0;
		riseRateArr = new ArrayList<RiseRateElement>();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// The counts stay strings, and a missing count reads as "0".
		this.signalCount = json.optString("signalCount", "0");
		this.profitCount = json.optString("profitCount", "0");
		// Rates arrive as fractions and are stored as percentages, so "0.125" becomes 12.5.
		this.yearProfitRate = (float) json.optDouble("yearProfitRate", 0) * 100;
		this.lastProfitRate = (float) json.optDouble("lastProfitRate", 0) * 100;

		// Each dataList item fills one RiseRateElement, and a missing list leaves riseRateArr
		// empty.
		JSONArray temp = json.optJSONArray("dataList");

		if (temp != null)
		{
			for (int i = 0; i < temp.length(); i++)
			{
				JSONObject temp2 = (JSONObject) temp.get(i);
				RiseRateElement el = new RiseRateElement();
				el.parseJson(temp2);
				this.riseRateArr.add(el);
			}
		}
	}
}

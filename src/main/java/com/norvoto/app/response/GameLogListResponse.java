package com.norvoto.app.response;

import com.norvoto.app.elements.GameLogElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLogListResponse extends JsonResponse
{
	public int number;
	public float gains;
	public ArrayList<GameLogElement> logArr;

	public GameLogListResponse()
	{
		logArr = new ArrayList<GameLogElement>();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// data is an array, so the whole reply arrives and rankInfo is read beside it.
		JSONArray temp = json.optJSONArray("data");

		if (temp != null)
		{
			for (int i = 0; i < temp.length(); i++)
			{
				JSONObject temp2 = (JSONObject) temp.get(i);
				GameLogElement el = new GameLogElement();
				el.parseJson(temp2);
				this.logArr.add(el);
			}
		}

		JSONObject json1 = json.optJSONObject("rankInfo");
		if (json1 != null)
		{
			// gains arrives as a string and is converted, and the medals count goes into number.
			this.gains = (float) json1.optDouble("gains", this.gains);
			this.number = json1.optInt("medals");
			System.out.println("#############" + json1);
		}
	}
}

package com.norvoto.app.response;

import com.norvoto.app.elements.CardElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListResponse extends JsonResponse
{
	public ArrayList<CardElement> cardArr;

	public int unreadNumber;

	public CardListResponse()
	{
		cardArr = new ArrayList<CardElement>();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// unRead holds the unread card count, and it is 0 when absent.
		this.unreadNumber = json.optInt("unRead", 0);

		// data is an array, so the whole reply arrives here. A missing array leaves cardArr empty.
		JSONArray temp = json.optJSONArray("data");

		if (temp != null)
		{
			for (int i = 0; i < temp.length(); i++)
			{
				JSONObject temp2 = (JSONObject) temp.get(i);
				CardElement el = new CardElement();
				el.parseJson(temp2);
				this.cardArr.add(el);
			}
		}
	}

}

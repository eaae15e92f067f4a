package com.norvoto.app.response;

import com.norvoto.app.elements.CardElement;

import org.json.JSONObject;

/**
 * Holds one card parsed from the reply's data object.
 */
public class CardInfoResponse extends JsonResponse
{
	public CardElement cardEl;

	public CardInfoResponse()
	{
		cardEl = new CardElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		cardEl.parseJson(json);
	}
}

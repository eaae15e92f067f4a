package com.norvoto.app.response;

import com.norvoto.app.elements.FinancialElement;

import org.json.JSONObject;

/**
 * Wraps one FinancialElement filled from the reply's data object.
 */
public class FinancialInfoResponse  extends JsonResponse
{
	public FinancialElement fianancialEl;

	public FinancialInfoResponse()
	{
		fianancialEl = new FinancialElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		fianancialEl.parseJson(json);
	}

}

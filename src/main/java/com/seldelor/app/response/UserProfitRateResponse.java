/*
 * Reads the reply's yield field into profitRate, which is empty when the key is absent.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

public class UserProfitRateResponse extends JsonResponse {
	public String profitRate="";
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		this.profitRate=jsonObj.optString("yield");
	}

}

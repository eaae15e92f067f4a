/*
 * Holds the four strings of a created payment order: prepay id, signature, nonce and timestamp.
 * Each is read by key and is empty when that key is missing.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

public class WXPayCreateOrderResponse extends JsonResponse {
	public String prepayId="";
	public String sign="";
	public String nonceStr="";
	public String timestamp="";
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		this.prepayId=jsonObj.optString("prepayId");
		this.sign=jsonObj.optString("sign");
		this.nonceStr=jsonObj.optString("nonceStr");
		this.timestamp=jsonObj.optString("timestamp");
	}

}

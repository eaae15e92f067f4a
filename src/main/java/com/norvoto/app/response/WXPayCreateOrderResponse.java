/*
 * Copies five payment order strings from the response; a missing key leaves an empty string.
 */
package com.norvoto.app.response;

import org.json.JSONObject;

public class WXPayCreateOrderResponse extends JsonResponse {

    public String partnerId = "";
    public String prepayId = "";
    public String sign = "";
    public String nonceStr = "";
    public String timestamp = "";

    @Override
    public void parserJson(JSONObject rootObj) throws Exception {
        partnerId = rootObj.optString("partnerId");
        prepayId = rootObj.optString("prepayId");
        // The signature key is stored in the field named sign.
        sign = rootObj.optString("signature");
        nonceStr = rootObj.optString("nonceStr");
        timestamp = rootObj.optString("timestamp");
    }

}

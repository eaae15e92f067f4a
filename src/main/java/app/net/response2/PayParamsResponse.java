/*
 * Holds payment parameters read from the payload as strings. Each starts empty and stays empty
 * when its key is missing, since optString returns an empty string there.
 */
package app.net.response2;

import org.json.JSONObject;

public class PayParamsResponse extends BaseResponse {

    public String partnerId;//商家id
    public String prepayId;//预支付订单
    public String signature;//签名
    public String nonceStr;//随机字符串
    public String timestamp;//时间戳

    public PayParamsResponse() {
        partnerId = "";
        prepayId = "";
        signature = "";
        nonceStr = "";
        timestamp = "";
    }

    @Override
    public void parseData(JSONObject data) {
        // Values are copied as given; timestamp stays a string with no numeric conversion.
        partnerId = data.optString("partnerId");
        prepayId = data.optString("prepayId");
        signature = data.optString("signature");
        nonceStr = data.optString("nonceStr");
        timestamp = data.optString("timestamp");
    }
}

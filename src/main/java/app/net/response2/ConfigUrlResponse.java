/*
 * Reads four configuration strings from dotted keys in the payload.
 */
package app.net.response2;

import org.json.JSONObject;

public class ConfigUrlResponse extends BaseResponse {

    //配置支付页面URL
    public String payUrl;
    public String emulateStrategy;
    //用户服务页面URL
    public String userServiceUrl;
    public String openMarkets;

    /**
     * These empty defaults stay in place when the state is non-zero and parseData never runs.
     */
    public ConfigUrlResponse() {
        payUrl = "";
        emulateStrategy = "";
        userServiceUrl = "";
        openMarkets ="";
    }

    @Override
    public void parseData(JSONObject data) {
        // optString turns a missing key into an empty string, so none of these fields becomes
        // null.
        payUrl = data.optString("portal.pay.v2.url");
        emulateStrategy = data.optString("emulate.strategy");
        userServiceUrl = data.optString("portal.user.service.url");
        openMarkets = data.optString("open.markets");
    }
}

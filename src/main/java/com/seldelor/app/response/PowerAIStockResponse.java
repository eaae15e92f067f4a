/*
 * Here data is a boolean, so the root object arrives and the flag is read from its data key; it is
 * false when missing.
 */
package com.seldelor.app.response;

import org.json.JSONObject;

/************************************AI选股权限查询响应
 */
public class PowerAIStockResponse extends JsonResponse {
    public boolean hasAIStockPower;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        hasAIStockPower = jsonObj.optBoolean("data");
    }
}

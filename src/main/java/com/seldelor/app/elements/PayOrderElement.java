/*
 * Holds one payment order's id, amount, times, status and description, parsed from server JSON.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

/**
 * 支付中的订单信息
 *
 */
public class PayOrderElement extends BaseElement {
    public String orderId;// 订单编号
    public double orderMoney;// 订单应付金额
    public String orderCreateTime;
    public String orderOverTime;
    public String orderStatus;
    public String orderDesc;

    public PayOrderElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        // A null object leaves every field untouched.
        if (jsonObj != null) {
            orderId = jsonObj.optString("orderId");
            // The server value is divided by 100, so 1999 becomes 19.99. A missing key gives NaN
            // from optDouble.
            orderMoney = jsonObj.optDouble("orderMoney") / 100;
            orderCreateTime = jsonObj.optString("orderTime");
            orderOverTime = jsonObj.optString("orderOvertime");
            orderStatus = jsonObj.optString("orderStatus");
            orderDesc = jsonObj.optString("orderDesc");
        }
    }
}

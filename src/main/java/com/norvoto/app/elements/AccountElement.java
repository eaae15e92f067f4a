/*
 * Holds a user's trading-game account totals in public fields. A new account starts with an
 * account value of 100000 and 5 used days.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

public class AccountElement extends BaseElement {
    public String userId;

    public double account = 100000;// 账户总资产

    public float totalRise;// 累计涨幅

    public float totalTimes;// 累计游戏天数

    public int profit;// 收益

    public float rise;// 总涨幅

    public String updateTime = "";// 更新时间

    public float useTimes = 5;// 已使用游戏天数

    public String isUpload = "0";

    public double golds;// 封神币总个数

    public String gameId = "";// 当前游戏ID

    public AccountElement() {

    }

    public AccountElement(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Joins userId, account, totalRise, totalTimes and useTimes with tabs; profit, rise, golds
        // and gameId are not included.
        return this.userId + "\t" + this.account + "\t" + this.totalRise + "\t" + this.totalTimes + "\t" + this.useTimes;
    }

    @Override
    public void parseJson(JSONObject object) throws Exception {

    }

}

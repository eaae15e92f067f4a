/*
 * Holds a robot's profile, balances, returns and current holdings, parsed from one server JSON
 * object. Money values are divided by 100 and rates multiplied by 100 as they are read. Starting
 * and current balance are kept as text. Each entry in holdingStocks is handed to
 * RobotPositionElement.parseJson and collected in holdingStock.
 */
package com.seldelor.app.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人信息
 */
public class RobotInfoElement extends BaseElement {
    public String mRobotId;//机器人id
    public String mRobotName;// 机器人名称
    public String mRobotIcon;// 机器人头像地址
    public String mRobotDesc;// 机器人描述
    public String mRobotStock;

    /**
     * parseJson appends to this list without clearing it, so parsing twice on one instance keeps
     * the earlier positions as well.
     */
    public ArrayList<RobotPositionElement> holdingStock = new ArrayList<RobotPositionElement>();
    public String mRobotRange;// 机器人收益
    public String mRobotStartBalance;// 机器人起始净值
    public String mRobotBalance;// 机器人当前余额
    public int mRobotStockQuantity;
    public double mRobotStockPrice;
    public String mRobotHoldingDate;//持股信息推送时间
    public double mRobotAvgYieldRate;//持股平均收益率
    public double mRobotMarketValue;
    public double mRobotProfitLoss;
    public double mRobotProfitLossRate;
    public double mRobotTotalBalance;
    public String mRobotTradeCount;// 交易次数


    public RobotInfoElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        mRobotId = jsonObj.optString("robotId");
        mRobotIcon = jsonObj.optString("robotAvatars");
        mRobotName = jsonObj.optString("robotName");
        mRobotDesc = jsonObj.optString("robotDesc");

        mRobotStock=jsonObj.optString("stockName");
        double startBalance = jsonObj.optDouble("startBalance");
        // Stored as the double's text, so 100000 becomes "100000.0" and a missing key becomes
        // "NaN".
        mRobotStartBalance = String.valueOf(startBalance);

        double balance = jsonObj.optDouble("balance");
        mRobotBalance = String.valueOf(balance);

        mRobotStockQuantity=jsonObj.optInt("stockQuantity");
        mRobotStockPrice=jsonObj.optDouble("stockPrice");
        mRobotAvgYieldRate=jsonObj.optDouble("avgYieldRate");



        double totalProfitRate=jsonObj.optDouble("totalProfitRate");
        // The rate times 100, rounded to two places in the default locale, so 0.1234 gives
        // "12.34".
        mRobotRange=String.format("%.2f",100*totalProfitRate);
        // Money values are divided by 100, so 250000 becomes 2500.0.
        mRobotTotalBalance = jsonObj.optDouble("totalBalance")/100;
        mRobotMarketValue=jsonObj.optDouble("marketValue")/100;
        mRobotProfitLoss = jsonObj.optDouble("totalProfit")/100;
        // The same rate as mRobotRange, kept as an unrounded double.
        mRobotProfitLossRate = jsonObj.optDouble("totalProfitRate")*100;
        mRobotHoldingDate=jsonObj.optString("createTime");
        mRobotTradeCount = jsonObj.optString("tradeCount");
        // Each entry must be a JSON object, or getJSONObject throws. A failing position aborts the
        // parse, and positions added before it stay in the list.
        JSONArray jsonArr = jsonObj.optJSONArray("holdingStocks");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                RobotPositionElement el = new RobotPositionElement();
                el.parseJson(jsonArr.getJSONObject(i));
                holdingStock.add(el);
            }
        }
    }
}

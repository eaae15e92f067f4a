/*
 * Parses one match entrant: rank, totals, user info and current holdings. Each stockRaceHoldShares
 * entry becomes a SimulationStockElement through parseJsonToMatch. The holdings are appended to
 * holdingArr in JSON order, and the list is never cleared, so reparsing appends again.
 */
package com.norvoto.app.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册大赛信息
 */
public class MatchUserInfoElement extends BaseElement {
    /**
     * 参赛人id
     */
    public String mMatchId;

    /**
     * 排名
     */
    public String mMatchRankNo;


    /**
     * 总收益
     */
    public float mMatchTotalRate;

    /**
     * 总资产
     */
    public int mMatchTotalAssets;

    /**
     * 总市值
     */
    public int mMatchTotalMarketValue;


    /**
     * 游戏收益
     */
    public int mMatchTotalGains;

    public UserElement userElement = new UserElement();

    public ArrayList<SimulationStockElement> holdingArr = new ArrayList<>();


    public MatchUserInfoElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        entryId =>真正参赛人ID
//								rankNo =>当前排名
//								totalRate=>比赛累计涨幅
//								totalCash=>当前总资产
//								totalMarkeValue=>总市值
//								totalGains=>总收益
//								userinfo=>选手信息
//								stockRaceHoldShares=>当前的持股情况
        mMatchId = jsonObject.optString("entryId");
        mMatchRankNo = jsonObject.optString("rankNo");
        // totalRate goes through Float.valueOf, so a missing key throws NumberFormatException. The
        // int totals below use optInt and read 0 when absent.
        mMatchTotalRate = Float.valueOf(jsonObject.optString("totalRate"));
        // optInt truncates a fractional amount, so 1234.56 becomes 1234.
        mMatchTotalAssets = jsonObject.optInt("totalCash");
        mMatchTotalMarketValue = jsonObject.optInt("totalMarkeValue");
        mMatchTotalGains = jsonObject.optInt("totalGains");
        JSONObject userJson = jsonObject.optJSONObject("userinfo");
        if (userJson != null) {
            userElement.parseJson(userJson);
        }

        JSONArray postsArray = jsonObject.optJSONArray("stockRaceHoldShares");
        if (postsArray != null) {
            for (int i = 0; i < postsArray.length(); i++) {
                // The cast throws ClassCastException if a holding entry is not a JSON object.
                JSONObject userObj = (JSONObject) postsArray.get(i);
                SimulationStockElement matchHoidingElement = new SimulationStockElement();
                matchHoidingElement.parseJsonToMatch(userObj);
                holdingArr.add(matchHoidingElement);
            }
        }
    }

}

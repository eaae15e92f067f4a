package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 股神Tab首页游戏信息
 */
public class GameRankElement extends BaseElement {

    public int medalNumber;
    public int rankNo;
    public int ultimateNo;
    public int lastWeekNo;
    public int weekNo;
    public float startCost;
    public float weekStartCost;
    public int times = 1;
    public float nowCost;
    public UserElement gameUser = new UserElement();

    public GameRankElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        cost 成本(存在数值, '0'标识从未玩过, 无排名)
//        weekCost 周成本(存在数值, '0'标识本周从未玩过, 无排名)
//        gains 成本(存在数值, '0'标识从未玩过, 无排名)
//        lastWeekRankNo 上一周排名(存在数值, '0'标识上周没玩, 无排名 )
//        weekRankNo 周排名(存在数值, '0'标识本周没玩, 无排名)
//        rankNo 总排名(存在数值, '0'标识从未玩过, 无排名)
//        medalRankNo 至尊当前排名(存在数值, '0'标识从未玩过, 无排名)
//        medals 封神币(大于0, 个人封神币数量)
//        times 今日剩余体验游戏次数(默认为1)
//        userinfo user的简洁信息
        startCost = Float.valueOf(jsonObject.optString("cost", "0"));
        weekStartCost = Float.valueOf(jsonObject.optString("weekCost", "0"));
        nowCost = Float.valueOf(jsonObject.optString("gains", "0"));
        lastWeekNo = jsonObject.optInt("lastWeekRankNo", 0);
        weekNo = jsonObject.optInt("weekRankNo", 0);
        rankNo = jsonObject.optInt("rankNo", 0);
        ultimateNo = jsonObject.optInt("medalRankNo", 0);
        medalNumber = jsonObject.optInt("medals", 0);
        // Remaining trial games for today default to 1, not 0, when the key is absent.
        times = jsonObject.optInt("times", 1);
        JSONObject userJson = jsonObject.optJSONObject("userinfo");
        // A missing userinfo keeps the default empty user.
        if (userJson != null) {
            gameUser.parseJson(userJson);
        }

    }

}

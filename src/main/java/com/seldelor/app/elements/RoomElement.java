/*
 * Represents a PK battle room. parseJson fills the room id, status, players and scores.
 * parseGameJson fills the game id and the stock's daily history, with shares scaled by 100. The
 * two methods write separate fields, so either can run alone or both in any order.
 */
package com.seldelor.app.elements;

import com.seldelor.app.stock.StockHisDayData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于处理Battle对象
 */
public class RoomElement extends BaseElement {
    public String roomId = "";// 战斗房间号
    public String roomStatus = "10";

    public ArrayList<UserElement> userPlayers;// 用于列表的队员
    public String gameId;
    public StockHisDayData stock;// 用于PK战斗中的个股历史数据
    public ArrayList<ScoresElement> scoreArr;



    /**
     * The lists and stock are created here, so both parse methods can write into them without null
     * checks.
     */
    public RoomElement() {
        userPlayers = new ArrayList<UserElement>();
        stock = new StockHisDayData();
        scoreArr = new ArrayList<ScoresElement>();
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        roomId = jsonObj.optString("roomId");
        // A missing status falls back to "10", the same as the field default.
        roomStatus = jsonObj.optString("roomStatus", "10");

        JSONArray playerJson = jsonObj.optJSONArray("players");
        if (playerJson != null) {
            // Players are replaced only when the array is present; without it the old list stays.
            userPlayers.clear();
            for (int i = 0; i < playerJson.length(); i++) {
                // Throws ClassCastException if an entry is not a JSON object.
                JSONObject obj = (JSONObject) playerJson.get(i);
                UserElement el = new UserElement();
                el.parseJson(obj);
                userPlayers.add(el);
            }
        }
        JSONArray scoresJson = jsonObj.optJSONArray("scores");
        // Unlike players, scores are not cleared, so each call appends to the existing list.
        if (scoresJson != null) {
            for (int i = 0; i < scoresJson.length(); i++) {
                JSONObject obj = (JSONObject) scoresJson.get(i);
                ScoresElement el = new ScoresElement();
                el.parseJson(obj);
                scoreArr.add(el);
            }
        }
    }


    public void parseGameJson(JSONObject jsonObj) throws Exception {
        stock.itemCode = jsonObj.optString("stockCode");
        stock.itemName = jsonObj.optString("stockName");
        gameId = jsonObj.optString("gameId");
        JSONArray jsonArr = jsonObj.optJSONArray("stockData");
        if (jsonArr != null) {
            // A new tickets array sized to stockData replaces the old one. Without stockData the
            // previous tickets remain.
            stock.tickets = new TicketElement[jsonArr.length()];
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                stock.tickets[i] = new TicketElement();
                // Each ticket is parsed first, and then its share is scaled by 100, so 0.035
                // becomes 3.5.
                stock.tickets[i].parseJson(obj);
                //股票百分比化
                stock.tickets[i].share = stock.tickets[i].share * 100;
            }
        }
    }

}

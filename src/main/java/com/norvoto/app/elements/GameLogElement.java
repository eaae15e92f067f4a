/*
 * Parses a trading game: its header values, the moves recorded in gameLog, and the price tickets
 * for the stock. Moves are parsed first because each ticket is then tagged with the type of any
 * move on the same date. The actions list must therefore be complete before the items loop runs.
 * Tickets end up stored in reverse JSON order.
 */
package com.norvoto.app.elements;

import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLogElement extends BaseElement {

    /**
     * 游戏id
     */
    public String mGameId;

    /**
     * 股票代码
     */
    public String mGameStockCode;

    /**
     * 股票名称
     */
    public String mGameStockName;

    /**
     * 游戏时间
     */
    public String mGameDate;

    /**
     * 游戏成本
     */
    public float mGameCost;

    /**
     * 游戏收益
     */
    public float mGameGains;

    /**
     * 收益率
     */
    public float mGameProfitRate;

    /**
     * 0,游戏中.1,游戏结束,2,游戏暂停
     */
    public int mGameStatus;

    /**
     * 所做的动作-集合
     */
    public ArrayList<GameAction> actions;

    public StockHisObject stock;

    public GameLogElement() {
        actions = new ArrayList<>();
        stock = new StockHisObject();
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        {"gameId":1,"totalDays":200,"start":"2016-04-29","end":"2016-04-13","status":0,
//              "gameLog":{"logId":3,"gameId":2,"gameDate":"2015-06-05","info":"[{'date':'2015-04-29','action':1,'shares':20},{'date':'2015-03-17','action':1,'shares':30},{'date':'2015-02-09','action':1,'shares':50}]"}}
//		"cost":1235.0,"gains":123.45, "items":[{

        mGameId = jsonObject.optString("gameId");
        mGameStockCode = jsonObject.optString("symbol");
        mGameDate = jsonObject.optString("start");
        mGameStatus=jsonObject.optInt("status",0);
        // cost and gains must be numeric strings; a missing key yields an empty string, and
        // Float.valueOf throws NumberFormatException.
        mGameCost = Float.valueOf(jsonObject.optString("cost"));

        String strGains = jsonObject.optString("gains");
        mGameGains = Float.valueOf(strGains);

        // Profit rate as a percent: gains 123.45 on a cost of 1235 gives about 10.0. A cost of 0
        // yields Infinity or NaN instead of throwing.
        mGameProfitRate = mGameGains * 100 / mGameCost;

        JSONObject gameLogJson = jsonObject.optJSONObject("gameLog");

        if (gameLogJson != null) {

            String actionsStr = gameLogJson.optString("info");
            // info holds a JSON array encoded as a string, so it needs a second parse; a string
            // that is not an array throws JSONException.
            JSONArray actionArray = new JSONArray(actionsStr);

            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject actionsJson = actionArray.getJSONObject(i);
                GameAction action = new GameAction(actionsJson.optString("date"), actionsJson.optInt("action"), actionsJson.optInt("shares"));
                // Writes each move to standard output as it is parsed.
                action.getString();
                actions.add(action);
            }
        }

        stock.code = jsonObject.optString("symbol");
        stock.name = jsonObject.optString("stockName");

        JSONArray array = jsonObject.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObjects = (JSONObject) array.get(i);
                TicketElement tickectEl = new TicketElement();
                tickectEl.parseJsonOfIntelligence(jsonObjects);
                // Every action is checked against every ticket. When several actions share a date,
                // the last one in the list sets the flag.
                for (int j = 0; j < actions.size(); j++) {
                    GameAction action = actions.get(j);
                    if (action.time.equals(tickectEl.date)) {
                        // A type of 0 is rewritten to -1 on the action itself before it is copied,
                        // so a matched ticket's flag is never 0.
                        if (action.type == 0) {
                            action.type = -1;
                        }
                        tickectEl.flag = action.type;
                    }
                }
                stock.tickets.add(0, tickectEl);
            }
        }

        // Prints the ticket and action counts to standard output.
        System.out.println("#####" + stock.tickets.size() + "#####" + actions.size());
    }
}

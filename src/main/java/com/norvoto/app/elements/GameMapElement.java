/*
 * Builds a game's price history from its gameId and symbol, parsing the items array into tickets.
 */
package com.norvoto.app.elements;

import com.norvoto.app.stock.elements.StockHisObject;
import com.norvoto.app.stock.elements.TicketElement;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameMapElement extends BaseElement {

    public StockHisObject stock;

    /**
     * 游戏id
     */
    public String mGameId;

    /**
     * 游戏收益
     */
    public float mGameGains;

    /**
     * 收益率
     */
    public float mGameProfitRate;

    public GameMapElement()
    {
        stock = new StockHisObject();
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        "gameId":20,

        mGameId = jsonObject.optString("gameId");
        // The code must be set before the loop because the volume check reads it.
        stock.code = jsonObject.optString("symbol");

        JSONArray array = jsonObject.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObjects = (JSONObject) array.get(i);
                TicketElement TicketEl = new TicketElement();
                TicketEl.parseJsonOfIntelligence(jsonObjects);
                // For sh000001 and sh000016, volume is multiplied by 100, as in CourseMapElement.
                if(stock.code.equals("sh000001")||stock.code.equals("sh000016")){
                    TicketEl.volume = TicketEl.volume*100;
                }
                // Inserting at index 0 reverses the JSON order of the items.
                stock.tickets.add(0, TicketEl);
            }
        }
    }
}

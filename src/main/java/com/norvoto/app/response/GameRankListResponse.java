package com.norvoto.app.response;

import com.norvoto.app.elements.GameRankElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模拟游戏排行 (7003)
 */
public class GameRankListResponse extends JsonResponse {

    public ArrayList<GameRankElement> rankArr = new ArrayList<GameRankElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves rankArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                GameRankElement el = new GameRankElement();
                el.parseJson(obj);
                rankArr.add(el);
            }
        }
    }
}

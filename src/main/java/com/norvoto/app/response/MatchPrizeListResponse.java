package com.norvoto.app.response;

import com.norvoto.app.elements.MatchPrizeElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛事奖品列表 (100204)
 */
public class MatchPrizeListResponse extends JsonResponse {

    public ArrayList<MatchPrizeElement> prizeArr = new ArrayList<MatchPrizeElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves prizeArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                MatchPrizeElement el = new MatchPrizeElement();
                el.parseJson(obj);
                prizeArr.add(el);
            }
        }
    }
}

package com.norvoto.app.response;

import com.norvoto.app.elements.RobotFinanceElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人收益曲线 (9016)
 */
public class RobotFinanceListResponse extends JsonResponse {

    public ArrayList<RobotFinanceElement> financeArr = new ArrayList<RobotFinanceElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves financeArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                RobotFinanceElement el = new RobotFinanceElement();
                el.parseJson(obj);
                financeArr.add(el);
            }
        }
    }
}

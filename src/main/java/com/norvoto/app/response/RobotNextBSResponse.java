package com.norvoto.app.response;

import com.norvoto.app.elements.RobtBSStockElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人次日信号 (9017)
 */
public class RobotNextBSResponse extends JsonResponse {

    public ArrayList<RobtBSStockElement> stockArr = new ArrayList<RobtBSStockElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves stockArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                RobtBSStockElement el = new RobtBSStockElement();
                el.parseJson(obj);
                stockArr.add(el);
            }
        }
    }
}

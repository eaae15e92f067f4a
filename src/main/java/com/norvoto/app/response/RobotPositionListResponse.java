package com.norvoto.app.response;

import com.norvoto.app.elements.RobotPositionElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人持仓 (9014)
 */
public class RobotPositionListResponse extends JsonResponse {

    public ArrayList<RobotPositionElement> positionArr = new ArrayList<RobotPositionElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves positionArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                RobotPositionElement el = new RobotPositionElement();
                el.parseJson(obj);
                positionArr.add(el);
            }
        }
    }
}

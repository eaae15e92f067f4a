package com.norvoto.app.response;

import com.norvoto.app.elements.RobotInfoElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人列表 (9012)
 */
public class RobotListResponse extends JsonResponse {

    public ArrayList<RobotInfoElement> robotArr = new ArrayList<RobotInfoElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves robotArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                RobotInfoElement el = new RobotInfoElement();
                el.parseJson(obj);
                robotArr.add(el);
            }
        }
    }
}

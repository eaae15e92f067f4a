package com.norvoto.app.response;

import com.norvoto.app.elements.RobotHistoryElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机器人交易记录 (9013)
 */
public class RobotHistoryListResponse extends JsonResponse {

    public ArrayList<RobotHistoryElement> historyArr = new ArrayList<RobotHistoryElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves historyArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                RobotHistoryElement el = new RobotHistoryElement();
                el.parseJson(obj);
                historyArr.add(el);
            }
        }
    }
}

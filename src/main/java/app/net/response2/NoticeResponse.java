/*
 * Builds Robot entries from a reply: each element of the data array is parsed by Robot.parseJson
 * and added to robots in order.
 */
package app.net.response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.rank.Robot;

public class NoticeResponse extends BaseResponse {

    public ArrayList<Robot> robots;

    public NoticeResponse() {
        this.robots = new ArrayList<Robot>();
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        // With no data array the loop is skipped and robots stays the empty list made in the
        // constructor.
        JSONArray list = data.optJSONArray("data");
        JSONObject entry;
        Robot robot;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                entry = (JSONObject) list.get(i);
                robot = new Robot();
                robot.parseJson(entry);
                robots.add(robot);
            }
        }
    }
}

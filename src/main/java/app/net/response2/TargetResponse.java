/*
 * Reads an integer flag, 0 when missing, and parses the nested target object into a UserInfo,
 * which keeps its constructed state if that object is absent.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.UserInfo;

public class TargetResponse extends BaseResponse {

    public UserInfo target;
    public int flag;

    public TargetResponse() {
        target = new UserInfo();
    }

    @Override
    public void parseData(JSONObject data) {
        flag = data.optInt("flag");
        JSONObject entry = data.optJSONObject("target");
        if (entry != null) {
            target.parseUser(entry);
        }
    }
}

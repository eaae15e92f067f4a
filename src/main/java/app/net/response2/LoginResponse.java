/*
 * Fills a UserInfo session from the payload, then sets its token from the token key; because this
 * runs after parseUser, this token value is the one kept.
 */
package app.net.response2;

import org.json.JSONObject;

import app.model.rank.UserInfo;

public class LoginResponse extends BaseResponse {

    public UserInfo session;

    public LoginResponse() {
        this.session = new UserInfo();
    }

    @Override
    public void parseData(JSONObject data) {
        session.parseUser(data);
        session.token = data.optString("token");
    }
}

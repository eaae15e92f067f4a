/*
 * Parses the user, then sets its token from the top-level token key, overriding whatever parseJson
 * left there.
 */
package com.norvoto.app.response;

import com.norvoto.app.elements.UserElement;

import org.json.JSONObject;

public class UserLoginResponse extends JsonResponse {

    public UserElement userEl = new UserElement();

    @Override
    public void parserJson(JSONObject obj) throws Exception {
        userEl.parseJson(obj);
        userEl.token = obj.optString("token");
    }

}

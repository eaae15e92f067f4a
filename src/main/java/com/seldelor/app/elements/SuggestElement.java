/*
 * Holds one piece of user feedback: author id, nickname, icon, content and creation text, with
 * missing keys as empty strings.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class SuggestElement extends BaseElement {
    public String userId;
    public String nickName;
    public String iconUrl;
    public String content;
    public String created;


    public SuggestElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        userId = jsonObj.optString("userid", "");
        nickName = jsonObj.optString("nickname", "");
        iconUrl = jsonObj.optString("iconurl", "");
        content = jsonObj.optString("content", "");
        created = jsonObj.optString("created", "");
    }
}

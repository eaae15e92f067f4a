/*
 * Holds one relation between userId and targetId with its state and note. Every missing key
 * becomes an empty string.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class RelationElement extends BaseElement {
    public String userId;
    public String targetId;// 查询自己好友时，这里是好友的userId
    public String state;
    public String note;

    public RelationElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {

        userId = jsonObj.optString("userid", "");
        targetId = jsonObj.optString("targetid", "");
        state = jsonObj.optString("state", "");
        note = jsonObj.optString("note", "");
    }

}

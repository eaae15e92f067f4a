/*
 * Parses one reply to a circle topic: its id, text, created time and optional author. A missing or
 * non-numeric created value makes Long.parseLong throw. When userinfo is absent, mCardReplyUser
 * stays a default UserElement.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 圈子回复
 */
public class CardReplyElement extends BaseElement {
    /**
     * card id
     */
    public String mCardId;

    /**
     * 回复内容
     */
    public String mCardReplyContent;

    /**
     * 回复时间
     */
    public long mCardReplyTime;


    public UserElement mCardReplyUser = new UserElement();



    public CardReplyElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        mCardId = jsonObject.optString("topicId");
        mCardReplyContent = jsonObject.optString("info");
        mCardReplyTime = Long.parseLong(jsonObject.optString("created"));
        JSONObject userJson = jsonObject.optJSONObject("userinfo");
        if (userJson != null) {
            mCardReplyUser.parseJson(userJson);
        }

    }

}

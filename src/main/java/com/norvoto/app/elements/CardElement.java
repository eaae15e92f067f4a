/*
 * Parses a circle topic from JSON together with its author and its replies. created, flag and
 * comments are read as strings and then converted, so a missing or non-numeric value throws
 * NumberFormatException out of parseJson. The nested userinfo object fills the preallocated
 * userInfo, and each posts entry becomes a CardReplyElement appended to replyArr.
 */
package com.norvoto.app.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子主题
 */
public class CardElement extends BaseElement {
    /**
     * card id
     */
    public String mCardId;

    /**
     * 主题内容
     */
    public String mCardContent;

    /**
     * 创建时间
     */
    public long mCardTime;

    public int mCardState;

    public String mCardTarget;


    public int mCardReplyNumber;


    public UserElement userInfo = new UserElement();

    /**
     * parseJson never clears this list, so parsing the same instance twice appends the replies
     * again.
     */
    public ArrayList<CardReplyElement> replyArr = new ArrayList<>();


    public CardElement() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        mCardId = jsonObject.optString("topicId");
        mCardContent = jsonObject.optString("info");
        mCardTime = Long.parseLong(jsonObject.optString("created"));
        mCardState = Integer.valueOf(jsonObject.optString("flag"));
        mCardTarget = jsonObject.optString("target");
        mCardReplyNumber = Integer.valueOf(jsonObject.optString("comments"));
        JSONObject userJson = jsonObject.optJSONObject("userinfo");
        if (userJson != null) {
            userInfo.parseJson(userJson);
        }
        JSONArray postsArray = jsonObject.optJSONArray("posts");
        if (postsArray != null) {
            for (int i = 0; i < postsArray.length(); i++) {
                // The cast throws ClassCastException if a posts entry is not a JSON object.
                JSONObject userObj = (JSONObject) postsArray.get(i);
                CardReplyElement userElement = new CardReplyElement();
                userElement.parseJson(userObj);
                replyArr.add(userElement);
            }
        }

    }

}

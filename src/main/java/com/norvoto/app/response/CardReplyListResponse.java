package com.norvoto.app.response;

import com.norvoto.app.elements.CardReplyElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子回复列表 (8050)
 */
public class CardReplyListResponse extends JsonResponse {

    public ArrayList<CardReplyElement> replyArr = new ArrayList<CardReplyElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves replyArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                CardReplyElement el = new CardReplyElement();
                el.parseJson(obj);
                replyArr.add(el);
            }
        }
    }
}

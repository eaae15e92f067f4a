package com.norvoto.app.response;

import com.norvoto.app.elements.MessageElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表 (100040)
 */
public class MessageListResponse extends JsonResponse {

    public ArrayList<MessageElement> messageArr = new ArrayList<MessageElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves messageArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                MessageElement el = new MessageElement();
                el.parseJson(obj);
                messageArr.add(el);
            }
        }
    }
}

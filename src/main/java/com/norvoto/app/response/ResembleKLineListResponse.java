package com.norvoto.app.response;

import com.norvoto.app.elements.ResembleElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * K线形态列表 (9080)
 */
public class ResembleKLineListResponse extends JsonResponse {

    public ArrayList<ResembleElement> resembleArr = new ArrayList<ResembleElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves resembleArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                ResembleElement el = new ResembleElement();
                el.parseJson(obj);
                resembleArr.add(el);
            }
        }
    }
}

package com.norvoto.app.response;

import com.norvoto.app.elements.SymbolElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票码表 (9010)
 */
public class SymbolListResponse extends JsonResponse {

    public ArrayList<SymbolElement> SymbolArr = new ArrayList<SymbolElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves SymbolArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                SymbolElement el = new SymbolElement();
                el.parseJson(obj);
                SymbolArr.add(el);
            }
        }
    }
}

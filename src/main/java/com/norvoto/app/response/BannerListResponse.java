package com.norvoto.app.response;

import com.norvoto.app.elements.BannerElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 横幅列表 (100080)
 */
public class BannerListResponse extends JsonResponse {

    public ArrayList<BannerElement> bannerArr = new ArrayList<BannerElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves bannerArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                BannerElement el = new BannerElement();
                el.parseJson(obj);
                bannerArr.add(el);
            }
        }
    }
}

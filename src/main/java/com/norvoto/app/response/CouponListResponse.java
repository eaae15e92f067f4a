package com.norvoto.app.response;

import com.norvoto.app.elements.CouponElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户优惠券列表 (10004)
 */
public class CouponListResponse extends JsonResponse {

    public ArrayList<CouponElement> couponArr = new ArrayList<CouponElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves couponArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                CouponElement el = new CouponElement();
                el.parseJson(obj);
                couponArr.add(el);
            }
        }
    }
}

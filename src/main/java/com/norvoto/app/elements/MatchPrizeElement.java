/*
 * Parses one match prize: its title, the rank, an optional VIP reward and an optional coupon.
 */
package com.norvoto.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

/**
 * 注册大赛选手
 */
public class MatchPrizeElement extends BaseElement {
    /**
     * 大赛名称
     */
    public String mPrizeTitle;


    /**
     * 排名
     */
    public String mPrizeRankNo;

    /**
     * 排名奖励
     */
    public String mPrizeVipRemark;

    /**
     * 排名奖励
     */
    public String mPrizeVipId = "";

    /**
     * 奖品优惠券
     */
    public CouponElement mPrizeCouponEl = new CouponElement();

    public MatchPrizeElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        "raceName": 10,
//		"rankNo": = 1,
//		"vipModel": {
//            "vipId": 10,
//					"remark": ""
//        },
//        "paymentCouponModel": {
//            "couponId": 1,
//					"type": "S",
//					"value": 182.12,
//					"title": "测试1",
//					"remark": "测试文本",
//					"created": 1,
//					"effectiveDays": 1
//        }

        mPrizeTitle = jsonObject.optString("raceName");
        mPrizeRankNo = jsonObject.optString("rankNo");
        JSONObject vipModelJson = jsonObject.optJSONObject("vipModel");
        if (vipModelJson != null) {
            // vipId defaults to an empty string. The remark is read only when StringTools.isNull
            // does not reject the id; otherwise mPrizeVipRemark stays null.
            mPrizeVipId = vipModelJson.optString("vipId", "");
            if (!StringTools.isNull(mPrizeVipId)) {
                mPrizeVipRemark = vipModelJson.optString("remark");
            }
        }
        JSONObject paymentCouponJson = jsonObject.optJSONObject("paymentCouponModel");
        if (paymentCouponJson != null) {
            // The coupon object carries couponId rather than giftId, so it goes through
            // parseMatchJson. That method converts numbers from strings and can throw
            // NumberFormatException.
            mPrizeCouponEl.parseMatchJson(paymentCouponJson);
        }


    }

}

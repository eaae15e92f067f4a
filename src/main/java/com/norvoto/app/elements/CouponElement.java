/*
 * Holds a coupon parsed from one of two JSON shapes that differ only in the id key: parseJson
 * reads giftId and parseMatchJson reads couponId. Both convert quality, minQuality, created and
 * expired from strings. A missing or non-numeric value therefore throws NumberFormatException.
 * parseMatchJson declares no checked exception, but that runtime exception still escapes it.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponElement extends BaseElement {
    /**
     * 优惠券id
     */
    public String mCouponId = "";

    /**
     * 优惠券类型(S:股票大赛,V:Vip)
     */
    public String mCouponType;

    /**
     * 额定值
     */
    public float mCouponQuality;

    /**
     * 最小值
     */
    public float mCouponMinQuality;

    /**
     * 备注
     */
    public String mCouponRemark;

    /**
     * 创建时间
     */
    public long mCouponCreateTime;

    /**
     * 结束时间
     */
    public long mCouponEndTime;


    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        { "giftId": 1,
//            "type": "S",
//                "quality": 10,
//                "minQuality": 10,
//                "remark": "优惠券说明",
//                "created": 1459861963716,
//                "expired": 1460061903000
//        }

        mCouponId = jsonObject.optString("giftId");
        mCouponType = jsonObject.optString("type");
        mCouponQuality = Float.parseFloat(jsonObject.optString("quality"));
        mCouponMinQuality = Float.parseFloat(jsonObject.optString("minQuality"));
        mCouponRemark = jsonObject.optString("remark");
        // created and expired are epoch milliseconds, such as 1459861963716, and are kept as long.
        mCouponCreateTime = Long.parseLong(jsonObject.optString("created"));
        mCouponEndTime = Long.parseLong(jsonObject.optString("expired"));
    }
    /**
     * MatchPrizeElement calls this for the coupon nested in prize JSON. Only the id key differs
     * from parseJson; every other key is read and converted the same way.
     */
    public void parseMatchJson(JSONObject jsonObject) {
        mCouponId = jsonObject.optString("couponId");
        mCouponType = jsonObject.optString("type");
        mCouponQuality = Float.parseFloat(jsonObject.optString("quality"));
        mCouponMinQuality = Float.parseFloat(jsonObject.optString("minQuality"));
        mCouponRemark = jsonObject.optString("remark");
        mCouponCreateTime = Long.parseLong(jsonObject.optString("created"));
        mCouponEndTime = Long.parseLong(jsonObject.optString("expired"));
    }

}

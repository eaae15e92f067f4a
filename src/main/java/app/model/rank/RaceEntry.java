/*
 * Holds a user's entry in a race: its name, rank, an optional VIP record and a coupon parsed by
 * Gift.
 */
package app.model.rank;

import org.json.JSONObject;

import app.toolkit.StringUtils;

public class RaceEntry extends BaseModel {
    public String raceName;
    public String rankNo;
    public String vipId = "";
    public String remark;
    public Gift coupon = new Gift();

    public RaceEntry() { }

    public void parseRace(JSONObject json) {
        raceName = json.optString("raceName");
        rankNo = json.optString("rankNo");

        JSONObject vipModel = json.optJSONObject("vipModel");
        if (vipModel != null) {
            vipId = vipModel.optString("vipId", "");
            // remark is read only when a non-empty vipId is present. Otherwise remark stays null,
            // and vipId stays empty.
            if (!StringUtils.isEmpty(vipId)) {
                remark = vipModel.optString("remark");
            }
        }
        JSONObject couponJson = json.optJSONObject("paymentCouponModel");
        if (couponJson != null) {
            coupon.parseCoupon(couponJson);
        }
    }
}
